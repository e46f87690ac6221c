/*
 * Builds caret-separated analytics records for logins, button clicks, page views, page dwell time
 * and update prompts, and posts each one to the URL saved under the "statics" preference. Every
 * public reporting method hands its work to the shared YuExecutors pool, so the caller returns at
 * once and the record is built and sent inside the task. Each record starts with a numeric kind
 * code. Shared device fields follow: app id, model from type(), OS, OS version, network type, app
 * version and device id, in an order each method fixes for itself. The event's own arguments come
 * next, and the task ends in a call to http(). Responses are ignored, so sending is
 * fire-and-forget.
 */
package cn.com.torlario.yuoa.statistics;

import android.content.Context;
import android.os.Build;

import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.exception.YUModuleException;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;

import fox.core.Platform;
import fox.core.cons.Constants;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.DeviceInfo;
import fox.core.util.SystemInfoUtil;
import fox.core.util.TelephonyUtil;

import java.util.HashMap;
import java.util.Map;

public class Statics {

    /**
     * Reports a login event, reading device fields through the application context from Platform;
     * the second field is the literal 107 rather than the static_version preference the later
     * methods read. Example: appLogin("u1", "out", "in", 5, 2) ends the record with
     * "^u1^out^in^5^2^<operator>".
     */
    public static void appLogin(String userId, String login_out_time, String login_time, long started_time, int type) {
        YuExecutors.getInstance().execute(() -> {
            // Any exception while reading device data or building the record is caught and
            // dropped, so that record is never sent and the caller is not told.
            try {
                StringBuffer ber = new StringBuffer();
                ber.append("9^");
                ber.append(107);
                ber.append("^");
                ber.append(ConfigPreference.getInstance().getString("appId_ebank", ""));
                ber.append("^");
                // type() is the device model name, not the type argument, which is appended near
                // the end.
                ber.append(type());
                ber.append("^");
                ber.append(SystemInfoUtil.os());
                ber.append("^");
                ber.append(SystemInfoUtil.sysVersion());
                ber.append("^");
                ber.append(Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(Platform.getInstance().getApplicationContext())));
                ber.append("^");
                ber.append(String.valueOf(AppUtils.getVersionName(Platform.getInstance().getApplicationContext())));
                ber.append("^");
                // A fixed 0 sits between the app version and the device id in every record except
                // appUpdate's.
                ber.append(0);
                ber.append("^");
                ber.append(DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext()));
                ber.append("^");
                // A null argument is appended as the text "null", since StringBuffer.append writes
                // that word for null; values are not escaped, so one containing ^ would shift
                // every later field.
                ber.append(userId);
                ber.append("^");
                ber.append(login_out_time);
                ber.append("^");
                ber.append(login_time);
                ber.append("^");
                ber.append(started_time);
                ber.append("^");
                ber.append(type);
                ber.append("^");
                ber.append(TelephonyUtil.getOperator(Platform.getInstance().getApplicationContext()));

                http(ber.toString());
            }catch (Exception e){

            }
        }, "statics");
    }
    /**
     * Builds the same record as the other appLogin, but network type, app version, device id and
     * operator are read from the passed context, which the task holds until it runs.
     */
    public static void appLogin(String userId, String login_out_time, String login_time, long started_time, int type, Context context) {
        YuExecutors.getInstance().execute(() -> {
            try {

                StringBuffer ber = new StringBuffer();
                ber.append("9^");
                ber.append(107);
                ber.append("^");
                ber.append(ConfigPreference.getInstance().getString("appId_ebank", ""));
                ber.append("^");
                ber.append(type());
                ber.append("^");
                ber.append(SystemInfoUtil.os());
                ber.append("^");
                ber.append(SystemInfoUtil.sysVersion());
                ber.append("^");
                ber.append(Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(context)));
                ber.append("^");
                ber.append(String.valueOf(AppUtils.getVersionName(context)));
                ber.append("^");
                ber.append(0);
                ber.append("^");
                ber.append(DeviceIdGenerator.readDeviceId(context));
                ber.append("^");
                ber.append(userId);
                ber.append("^");
                ber.append(login_out_time);
                ber.append("^");
                ber.append(login_time);
                ber.append("^");
                ber.append(started_time);
                ber.append("^");
                ber.append(type);
                ber.append("^");
                ber.append(TelephonyUtil.getOperator(context));
                http(ber.toString());

            }catch (Exception e){

            }
        }, "statics");
    }
    /**
     * Reports a button click with kind code 7; there is no try/catch here, so an exception while
     * building the record escapes the task. A missing static_version preference leaves that field
     * empty, giving "7^^<appId>^...". The record ends after status, with no operator field.
     */
    public static void click(String userId, String btn_id, String ref_html, String status) {
        YuExecutors.getInstance().execute(() -> {
            StringBuffer ber = new StringBuffer();
            ber.append("7^");
            ber.append(ConfigPreference.getInstance().getString("static_version",""));
            ber.append("^");
            ber.append(ConfigPreference.getInstance().getString("appId_ebank",""));
            ber.append("^");
            ber.append(type());
            ber.append("^");
            ber.append(SystemInfoUtil.os());
            ber.append("^");
            ber.append(SystemInfoUtil.sysVersion());
            ber.append("^");
            ber.append(Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(Platform.getInstance().getApplicationContext())));
            ber.append("^");
            ber.append(String.valueOf(AppUtils.getVersionName(Platform.getInstance().getApplicationContext())));
            ber.append("^");
            ber.append(0);
            ber.append("^");
            ber.append(DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext()));
            ber.append("^");
            ber.append(userId);
            ber.append("^");
            ber.append(btn_id);
            ber.append("^");
            ber.append(ref_html);
            ber.append("^");
            ber.append(status);
            http(ber.toString());
        },"statics");
    }

    /**
     * Reports a page view with kind code 8 and the same leading fields as click; stay_time is
     * appended as a decimal long, so 1500 gives "...^1500" at the end.
     */
    public static void pageShow(String user_id,String html_id,String ref_html,long stay_time){
        YuExecutors.getInstance().execute(() -> {
            StringBuffer ber = new StringBuffer();
            ber.append("8^");
            ber.append(ConfigPreference.getInstance().getString("static_version",""));
            ber.append("^");
            ber.append(ConfigPreference.getInstance().getString("appId_ebank",""));
            ber.append("^");
            ber.append(type());
            ber.append("^");
            ber.append(SystemInfoUtil.os());
            ber.append("^");
            ber.append(SystemInfoUtil.sysVersion());
            ber.append("^");
            ber.append(Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(Platform.getInstance().getApplicationContext())));
            ber.append("^");
            ber.append(String.valueOf(AppUtils.getVersionName(Platform.getInstance().getApplicationContext())));
            ber.append("^");
            ber.append(0);
            ber.append("^");
            ber.append(DeviceIdGenerator.readDeviceId(Platform.getInstance().getApplicationContext()));
            ber.append("^");
            ber.append(user_id);
            ber.append("^");
            ber.append(html_id);
            ber.append("^");
            ber.append(ref_html);
            ber.append("^");
            ber.append(stay_time);
            http(ber.toString());
        },"statics");

    }

    /**
     * 页面停留时间
     * @param user_id
     * @param html_id
     * @param ref_html
     * @param menu_name
     * @param operation_time
     * @param stay_time
     * @param context
     */
    public static void pageTime(String user_id,String html_id,String ref_html,String menu_name,String operation_time,long stay_time,Context context){
        // Kind code 12; static_version falls back to "107" here, and the given context supplies
        // network type, app version, device id and the operator field that closes the record.
        YuExecutors.getInstance().execute(() -> {
            StringBuffer ber = new StringBuffer();
            ber.append("12^");
            ber.append(ConfigPreference.getInstance().getString("static_version","107"));
            ber.append("^");
            ber.append(ConfigPreference.getInstance().getString("appId_ebank",""));
            ber.append("^");
            ber.append(type());
            ber.append("^");
            ber.append(SystemInfoUtil.os());
            ber.append("^");
            ber.append(SystemInfoUtil.sysVersion());
            ber.append("^");
            ber.append(Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(context)));
            ber.append("^");
            ber.append(String.valueOf(AppUtils.getVersionName(context)));
            ber.append("^");
            ber.append(0);
            ber.append("^");
            ber.append(DeviceIdGenerator.readDeviceId(context));
            ber.append("^");
            ber.append(user_id);
            ber.append("^");
            ber.append(html_id);
            ber.append("^");
            ber.append(ref_html);
            ber.append("^");
            ber.append(menu_name);
            ber.append("^");
            ber.append(operation_time);
            ber.append("^");
            ber.append(stay_time);
            ber.append("^");
            ber.append(TelephonyUtil.getOperator(context));
            http(ber.toString());
        },"statics");

    }

    /**
     * 更新提示
     * @param user_id
     * @param off_id
     * @param new_off_id
     * @param module_name
     * @param off_type
     * @param status
     * @param status_result
     * @param off_content
     */
    public static void appUpdate(String user_id,String off_id,String new_off_id,String module_name,String off_type,String status,String status_result,String off_content){
        // The application context is fetched on the calling thread before the task is queued,
        // whereas pageTime takes it as an argument.
        Context context = Platform.getInstance().getApplicationContext();
        YuExecutors.getInstance().execute(() -> {
            StringBuffer ber = new StringBuffer();
            ber.append("13^");
            ber.append(ConfigPreference.getInstance().getString("static_version","107"));
            ber.append("^");
            ber.append(ConfigPreference.getInstance().getString("appId_ebank",""));
            ber.append("^");
            ber.append(type());
            ber.append("^");
            ber.append(SystemInfoUtil.os());
            ber.append("^");
            ber.append(SystemInfoUtil.sysVersion());
            ber.append("^");
            ber.append(Constants.NetType.getNetTypeName(DeviceInfo.getCurrentType(context)));
            ber.append("^");
            // Here the device id comes before the app version and no fixed 0 field is written, so
            // this layout differs from the other records after the first seven fields.
            ber.append(DeviceIdGenerator.readDeviceId(context));
            ber.append("^");
            ber.append(String.valueOf(AppUtils.getVersionName(context)));
            ber.append("^");
            // Concatenating with "" yields the same "null" text for a null argument as a plain
            // append; the fields are written in a different order from the parameters, with
            // user_id placed after off_type.
            ber.append(off_id + "");
            ber.append("^");
            ber.append(new_off_id + "");
            ber.append("^");
            ber.append(module_name + "");
            ber.append("^");
            ber.append(off_type + "");
            ber.append("^");
            ber.append(user_id + "");
            ber.append("^");
            ber.append(status + "");
            ber.append("^");
            ber.append(status_result + "");
            ber.append("^");
            ber.append(off_content + "");
            http(ber.toString());
        },"statics");

    }

    /**
     * Sends one record as the body of a POST to the URL stored under the "statics" preference, or
     * to an empty URL if that is unset. SSL verification is on, isEncrypt is "0", the timeout is
     * 30 and no extra headers are added. It is only called from inside the executor tasks above,
     * so it runs off the caller's thread.
     */
    private static void http(String data) {
        HttpInputData inputData = new HttpInputData();
        String url = ConfigPreference.getInstance().getString("statics", "");
        inputData.setUrl(url);
        inputData.setParameter(data);
        inputData.setMethod("POST");
        inputData.setTimeout(30);
        inputData.setSslVerify(true);
        inputData.setIsEncrypt("0");

        HashMap<String, String> header = new HashMap<>();
        inputData.setHeader(header);

        try {
            // The callback does nothing on success, error or progress, so a failed upload is
            // neither retried nor logged.
            ModuleRouterManager.httpForHttpInputData(inputData, new IHttpClientCallback() {
                @Override
                public void onSuccess(HttpResultData result) {
                }

                @Override
                public void onError(HttpResultData result) {
                }

                @Override
                public void onProgress() {
                }
            });
        } catch (YUParamsException e) {
            // Only parameter and module exceptions from the router are caught; their stack traces
            // are printed and the record is dropped.
            e.printStackTrace();
        } catch (YUModuleException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns Build.MODEL, the device model string, which fills the fourth field of every record.
     */
    public static String type(){
        return Build.MODEL;
    }
}
