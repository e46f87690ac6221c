/*
 * A single shared instance reports this device's push identity and binds or unbinds alias names
 * through the push SDK. Callers reach it through getInstance and pass an Android context to each
 * SDK call.
 */
package fox.core.push.bussiness;

import android.content.Context;
import android.os.Build;

import com.igexin.sdk.PushManager;
import com.obnozo.config.thirdinfo.PushGTApplyInfo;
import com.obnozo.push.bean.ClientInfoBean;

public class LocalePushManager {

    private static LocalePushManager mInstance = null;

    public static LocalePushManager getInstance() {
        if (mInstance == null) {
            synchronized (LocalePushManager.class) {
                mInstance = new LocalePushManager();
            }
        }
        return mInstance;
    }

    /**
     * Builds a new bean on each call. The id, app id and key come from the configured push
     * settings, the system name comes from the OS release (for example "android 13"), and the
     * client id comes from the SDK for this context.
     */
    public ClientInfoBean getClientInfo(Context context) {
        ClientInfoBean infoBean = new ClientInfoBean();
        infoBean.id = PushGTApplyInfo.getTypeBuild();
        infoBean.appid = PushGTApplyInfo.getAppId();
        infoBean.appkey = PushGTApplyInfo.getAppKey();
        infoBean.systemName = "android " + Build.VERSION.RELEASE;
        infoBean.clientid = PushManager.getInstance().getClientid(context);
        return infoBean;
    }

    public void setAlias(Context context, String alias) {
        PushManager.getInstance().bindAlias(context, alias);
    }

    public void delAlias(Context context, String alias) {
        // The true flag is passed straight to the SDK's unbind call.
        PushManager.getInstance().unBindAlias(context, alias, true);
    }

    /**
     * Touches no state and always returns an empty string.
     */
    public String clean() {
        return "";
    }
}
