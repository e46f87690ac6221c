/*
 * Test tool that opens an environment switcher when the device is shaken. Accelerometer readings
 * above 16 on any axis, at most once per second, show a dialog listing fixed test addresses, saved
 * history and a free-text field. Choosing an address records it in the "webHistoryUrl" preference
 * as a JSON list and loads it in a new WebViewFragment in the activity's webViewContainer,
 * reported through OnWebViewFragmentChange. init builds the detector and its shake handler;
 * ActivityLifecycleMonitor turns the sensor on when any activity resumes and off when any activity
 * pauses.
 */
package fox.app.test;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.velraria.nativeui.dialog.YuAlertDialog;
import com.google.gson.reflect.TypeToken;

import fox.app.R;
import fox.core.Platform;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;
import fox.core.util.json.GsonHelper;
import fox.core.view.WebViewFragment;
import fox.core.view.YuWebView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ShakeUtils implements SensorEventListener {
    private SensorManager mSensorManager;
    /**
     * Time of the last accepted shake in ms. It starts at 0, so the first strong reading is
     * accepted.
     */
    private long preTime;
    /**
     * Threshold per axis in m/s²; gravity alone is about 9.8, so a device at rest stays below it.
     */
    private static final int SENSOR_VALUE = 16;
    private OnShakeListener mOnShakeListener = null;

    /**
     * Fixed test addresses that getUrls puts ahead of the saved history each time the dialog
     * opens.
     */
    private static List<String> DEFAULT_URLS = new ArrayList<>();
    /**
     * Weak so the detector does not keep the activity alive; addFragment checks it before use.
     */
    private static WeakReference<FragmentActivity> mReferenceActivity;
    /**
     * The callbacks of the latest init. The next init unregisters them, so one shake opens one
     * dialog.
     */
    private static ActivityLifecycleMonitor mLifecycleMonitor;
    private static String appVersion;
    private static String jsSdkVersion;


    static {
        DEFAULT_URLS.add("http://203.0.113.10:9527/yu-app");
        DEFAULT_URLS.add("http://203.0.113.10:9527/yu-test");
        DEFAULT_URLS.add("http://203.0.113.10:9527/yu-native");
        DEFAULT_URLS.add("http://203.0.113.20:18080/yu-test");
    }

    /**
     * Private, so instances come only from init; the sensor service is taken from the context
     * passed in, which init gives as the application context.
     */
    private ShakeUtils(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * 提供给外部调用的接口方法
     */
    public interface OnWebViewFragmentChange{
        void onChange(WebViewFragment webViewFragment);
    }

    /**
     * Each call creates a new detector, whose lifecycle callbacks replace those of the previous call.
     */
    public static void init(final FragmentActivity activity, OnWebViewFragmentChange fragmentChange) {
        LogHelper.info(ShakeUtils.class, " init shakeUtils");
        // Overwrites the activity from any earlier init; addFragment in every detector reads this
        // latest value.
        mReferenceActivity = new WeakReference<>(activity);
        ShakeUtils detectoru = new ShakeUtils(activity.getApplicationContext());
        detectoru.setOnShakeListener(new OnShakeListener() {
            // Per-detector flag that blocks a second dialog while one is showing; the dismiss
            // listener clears it.
            private boolean mShowed = false;

            @Override
            public void onShake() {
                LogHelper.info(ShakeUtils.class, " init shakeUtils mShowed " + mShowed);
                // A shake while the dialog is open is ignored.
                if (!mShowed) {
                    mShowed = true;

                    // The dialog's views are built on the platform context, not on the activity.
                    Context context = Platform.getInstance().getContext();
                    //设置输入框的layout参数-》布满整个dialog
                    LinearLayout.LayoutParams editlayoutParams = new LinearLayout.LayoutParams(-1, -2);
                    //先把输入框初始化出来，放到下面的监听里使用
                    EditText editText = new EditText(context);
                    editText.setHint(R.string.app_test_environment_switch_edit_hint);
                    editText.setLayoutParams(editlayoutParams);
                    editText.setPadding(40, 30, 40, 30);
                    // 设置dialog参数
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1);
                    lp.gravity = Gravity.CENTER_VERTICAL;
                    // dialog起一个布局
                    LinearLayout layout = new LinearLayout(context);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    layout.setLayoutParams(lp);

                    // 构建AlertDialog
                    YuAlertDialog.Builder customizeDialog = new YuAlertDialog.Builder(context)
                            .setTitle(context.getString(R.string.app_test_environment_switch_title))
                            .setView(layout).setCloseButtonEnable(false);
                    Dialog dialog = customizeDialog.create();
                    dialog.setCanceledOnTouchOutside(true);//设置外侧是否可以取消，true代表可以取消
                    dialog.setCancelable(true);//是否可以按返回键取消

                    // 监听dialog消失事件
                    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Reset here covers every way the dialog closes: tapping an address,
                            // Go, the back key or a touch outside.
                            mShowed = false;
                            LogHelper.info(ShakeUtils.class,"dialog on dissmiss");
                        }
                    });

                    //Android版本
                    TextView tvAndroidVersion = new TextView(context);
                    // Version name of the installed app, read through AppUtils.
                    tvAndroidVersion.setText("Android版本：v" + AppUtils.getVersionName(context));
                    tvAndroidVersion.setPadding(40, 30, 40, 30);
                    tvAndroidVersion.setTextColor(ContextCompat.getColor(context, android.R.color.holo_blue_light));
                    layout.addView(tvAndroidVersion);
                    //FoxSdk版本
                    if(!TextUtils.isEmpty(YuWebView.jsSdkVersion)) {
                        TextView tvJsSdkVersion = new TextView(context);
                        tvJsSdkVersion.setText("FoxSdk版本：" + YuWebView.jsSdkVersion);
                        tvJsSdkVersion.setPadding(40, 30, 40, 30);
                        tvJsSdkVersion.setTextColor(ContextCompat.getColor(context, android.R.color.holo_blue_light));
                        layout.addView(tvJsSdkVersion);
                    }

                    // Defaults come first, then saved history in saving order; an address in both
                    // appears twice.
                    List<String> urls = getUrls();
                    if(!urls.isEmpty()){
                        for(final String url : urls){
                            TextView tv = new TextView(context);
                            tv.setText(url);
                            tv.setPadding(40, 30, 40, 30);
                            tv.setTextColor(ContextCompat.getColor(context, android.R.color.holo_blue_light));
                            // Tapping an address hides the keyboard and dismisses the dialog at
                            // once, and 200 ms later saves and opens that address.
                            tv.setOnClickListener(view -> {
                                //dialog 消失后再打开 WebViewFragment
                                editText.postDelayed(() -> {
                                    LogHelper.info(ShakeUtils.class,"dialog dissmiss 2");
                                    Log.i("log ShakeUtils","dialog dissmiss 2 isdebug "+ AppUtils.isDebug());
                                    if(!TextUtils.isEmpty(url)) {
                                        saveUrl(url);
                                        addFragment(url);
                                    }

                                }, 200);
                                // Called before dismiss, while editText still belongs to the
                                // dialog window whose token it passes.
                                KeyBoardCancle(editText);
                                dialog.dismiss();
                            });
                            layout.addView(tv);
                        }
                    }
                    //将输入框放进来
                    layout.addView(editText);
                    //在这里定义一个go按钮
                    Button tvGo = new Button(context);
                    tvGo.setTextColor(ContextCompat.getColor(context, android.R.color.holo_blue_light));
                    tvGo.setText("Go");
                    //设置按钮的layout参数
                    LinearLayout.LayoutParams golp = new LinearLayout.LayoutParams(-2, -2);
                    golp.gravity = Gravity.CENTER_HORIZONTAL;
                    golp.bottomMargin = 40;
                    tvGo.setPadding(40, 30, 40, 30);

                    // Same flow as tapping a listed address, but the address is read from the text
                    // field when the delayed task runs; empty input opens nothing.
                    tvGo.setOnClickListener(view -> {
                        //dialog 消失后再打开 WebViewFragment
                        editText.postDelayed(() -> {
                            LogHelper.info(ShakeUtils.class,"dialog dissmiss 2");
                            Log.i("log ShakeUtils","dialog dissmiss 2 isdebug "+ AppUtils.isDebug());
                            String url = editText.getText().toString();
                            if(!TextUtils.isEmpty(url)) {
                                saveUrl(url);
                                addFragment(url);
                            }

                        }, 200);

                        KeyBoardCancle(editText);
                        dialog.dismiss();
                    });
                    // 将按钮放进来
                    layout.addView(tvGo, golp);
                    // 显示对话框
                    dialog.show();
                }
            }

            // Hides the soft keyboard for the window the given view is attached to.
            public void KeyBoardCancle(View view) {
                //关闭软键盘
                InputMethodManager inputmanger = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

            /**
             * 获取历史URL
            * */
            private List<String> getUrls(){
                String webUrls = (String) PreferencesUtil.getInstance().getParam("webHistoryUrl", "");
                Type type = new TypeToken<List<String>>(){}.getType();
                List<String> urlList = (List<String>) GsonHelper.toJsonObject(webUrls,type);
                // A failed or empty parse leaves null, which becomes an empty list so the defaults
                // are still shown.
                if(urlList == null){
                    urlList =  new ArrayList<>();
                }
                //添加默认测试地址
                urlList.addAll(0,DEFAULT_URLS);
                return urlList;
            }

            /**
             * 保存URL
            * */
            private void saveUrl(String url){
                String webUrls = (String) PreferencesUtil.getInstance().getParam("webHistoryUrl", "");
                Type type = new TypeToken<List<String>>(){}.getType();
                // Parsed the same way as in getUrls, without the defaults, so they are never
                // written back.
                List<String> urlList = (List<String>) GsonHelper.toJsonObject(webUrls,type);
                if(urlList == null){
                    urlList = new ArrayList<>();
                }
                // For the duplicate check one trailing slash is dropped, but the address is stored
                // as typed. E.g. with "a/b" saved, saving "a/b/" finds "a/b" and adds nothing.
                String temp = url;
                if(temp.endsWith("/")){
                    temp = temp.substring(0,temp.lastIndexOf("/"));
                }

                // contains compares strings exactly, so any difference in case or scheme counts as
                // a new entry.
                if(!urlList.contains(temp)){
                    urlList.add(url);
                }
                // The whole list is written back as one JSON string under the same key.
                PreferencesUtil.getInstance().saveParam("webHistoryUrl", GsonHelper.toJsonString(urlList));
            }

            private void addFragment(String url){
                if(  mReferenceActivity == null){
                    return;
                }
                 FragmentActivity activity = mReferenceActivity.get();
                // Nothing opens if the activity has been collected, is finishing or is destroyed.
                if(activity == null || activity.isFinishing() || activity.isDestroyed()){
                    return;
                }
                WebViewFragment webViewFragment = new WebViewFragment();
                YuWebView yuWebView = new YuWebView(activity);
                yuWebView.setmUrl(url);
                webViewFragment.setWebView(yuWebView);
                // The web view starts loading before the fragment is attached.
                yuWebView.startWeb();
                // Replaces any fragment in webViewContainer; commit is asynchronous, so onChange
                // can run before the transaction executes.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.webViewContainer, webViewFragment).commit();
                // fragmentChange is captured from this init call, so only that caller learns of
                // the new fragment.
                if(fragmentChange != null){
                    fragmentChange.onChange(webViewFragment);
                }
            }
        });
        if (mLifecycleMonitor != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(mLifecycleMonitor);
        }
        mLifecycleMonitor = new ActivityLifecycleMonitor(detectoru);
        // Registered on the Application, so it receives callbacks for every activity, not just
        // this one.
        activity.getApplication().registerActivityLifecycleCallbacks(mLifecycleMonitor);

    }

    void setOnShakeListener(OnShakeListener listener) {
        // 赋值
        mOnShakeListener = listener;
    }

    /**
     * Runs on every activity resume, so sensing follows whichever activity is in front.
     */
    void onResume() {
        // 获得传感器的类型，这里获得的类型是加速度传感器
        // 此方法用来注册，只有注册过才会生效，参数：SensorEventListener的实例，Sensor的实例，更新速率
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Removes this listener from all sensors; runs on every activity pause.
     */
    void onPause() {
        //取消注册
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        long currentTime = System.currentTimeMillis();
        //此处设置的时间间隔是1秒，当两次传感器变换的时间小于一秒时，不会执行，大于一秒时，会执行
        if ((currentTime - preTime) < 1000) {
            System.out.println("onSensorChanged=====> currentTime:" + currentTime + " preTime:" + preTime + " subtime:" + (currentTime - preTime));
            return;
        }
        // 传感器的类型，这里加速度传感器的类型为1
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            //官方文中的三个参数意义  values[0]:X轴，values[1]：Y轴，values[2]：Z轴
            //Math.abs()  返回参数的绝对值
            if ((Math.abs(values[0]) > SENSOR_VALUE || Math.abs(values[1]) > SENSOR_VALUE || Math.abs(values[2]) > SENSOR_VALUE)) {
                System.out.println("onSensorChanged=====> X:" + values[0] + " Y:" + values[1] + " Z:" + values[2]);
                // preTime moves only on an accepted shake, so weak readings never restart the
                // one-second wait.
                preTime = currentTime;
                if (mOnShakeListener != null) {
                    mOnShakeListener.onShake();
                }

            }
        }
    }

    /**
     * 摇一摇回调
     */
    interface OnShakeListener {
        void onShake();
    }

    /**
     * Drives one detector from the application-wide activity callbacks; only the resume and pause
     * callbacks act.
     */
    static class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
        ShakeUtils mShakeUtils;

        /**
         * Holds a strong reference to the detector for as long as these callbacks stay registered.
         */
        private ActivityLifecycleMonitor(ShakeUtils shakeUtils) {
            mShakeUtils = shakeUtils;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            mShakeUtils.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // Pausing any activity stops sensing until the next resume.
            mShakeUtils.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
