/*
 * Reports app launches: it initialises APM with a listener that sends each cold launch's duration
 * (end minus start) through Statics.appLogin. The type is 1 the first time and 2 afterwards. A
 * stored "isFirst" flag is the only state that separates the two cases.
 */
package fox.app.start;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import cn.com.torlario.yuoa.statistics.Statics;

import com.obnozo.framework.facade.template.IApplicationLike;

import fox.core.apm.APM;
import fox.core.apm.ApmLisenter;
import fox.core.util.PreferencesUtil;

public class StartApp implements IApplicationLike {
    @Override
    public void onCreate(final Application application) {
        APM.getInstance().init(application, new ApmLisenter() {
            @Override
            public void onAppColdLaunchCost(long appLaunchStart, long appLaunchEnd) {
                Context context = application.getApplicationContext();
                // The key defaults to true when absent, and the next line writes false, so only
                // the first cold launch after install takes the type 1 branch.
                boolean isFirst = (Boolean) PreferencesUtil.getInstance().init(context).getParam("isFirst", true);
                if (isFirst) {
                    PreferencesUtil.getInstance().init(context).saveParam("isFirst", false);
                    Statics.appLogin("", "", "" ,appLaunchEnd - appLaunchStart,1, context);//第一次认为是安装
                } else {
                    Statics.appLogin("", "", "" , appLaunchEnd - appLaunchStart, 2, context);
                }
            }

            @Override
            public void onActivityLaunchCost(Activity activity, long activityLaunchStart, long activityLunchEnd, boolean isHot) {

            }
        });

    }

    @Override
    public void attachBaseContext(Context context) {

    }
}
