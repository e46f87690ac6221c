/*
 * Sets up xCrash to record Java crashes only, with the native and ANR handlers off and no thread,
 * fd or network dumps, and then uploads the stored crash files. Once the main queue is idle, one
 * background task scans every Java tombstone. Each tombstone is read, turned into one
 * caret-separated record by getBodyString and POSTed to the collector on a further executor task.
 * A tombstone is deleted only after its upload reports success, so failed ones stay on disk and
 * are sent again by the next onCreate. The static application context set in onCreate is read
 * while the record is built, so onCreate must run before any upload.
 */
package fox.crash.java.application;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.facade.template.IApplicationLike;
import com.obnozo.framework.http.HttpInputData;
import com.obnozo.framework.http.HttpResultData;
import com.obnozo.trace.OnListenerSendEvent;

import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.threadpool.YuExecutors;
import fox.core.util.AppUtils;
import fox.core.util.DeviceIdGenerator;
import fox.core.util.DeviceInfo;
import fox.core.util.LogHelper;
import fox.core.util.SystemInfoUtil;
import fox.core.util.TelephonyUtil;
import xcrash.TombstoneManager;
import xcrash.TombstoneParser;
import xcrash.XCrash;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

public class YuCrashApplication implements IApplicationLike {
    private final static String TAG = "YuCrashApplication";
    /**
     * This is null until onCreate runs. getBodyString reads it for the network type, app version,
     * device id and operator.
     */
    private static Context applicationContext;
    /**
     * Appended straight to the "statics" host, so that host must end with "/".
     */
    private static final String CRASH_URL_SUFFIX = "log/log-collector/t0002";


    public YuCrashApplication() {
    }

    @Override
    public void onCreate(Application application) {

        applicationContext = application;

        XCrash.InitParameters initParameters = new XCrash.InitParameters();
        initParameters.disableNativeCrashHandler();
        initParameters.disableAnrCrashHandler();
        initParameters.setJavaDumpAllThreads(false);
        initParameters.setJavaDumpFds(false);
        initParameters.setJavaDumpNetworkInfo(false);
        XCrash.init(application, initParameters);
        // Returning false removes the handler after it first runs, so the scan happens once per
        // onCreate, after the queued startup work is done.
        Looper.myQueue().addIdleHandler(() -> {
            YuExecutors.getInstance().execute(YuCrashApplication::uploadExceptionToServerAll, TAG);
            return false;
        });
    }

    @Override
    public void attachBaseContext(Context base) {

    }

    /**
     * Each tombstone is sent on its own, so one failure doesn't stop the rest. A null or empty
     * array sends nothing.
     */
    private static void uploadExceptionToServerAll() {
        File[] files = TombstoneManager.getJavaTombstones();
        if (files != null && files.length > 0) {
            for (File file : files) {
                uploadExceptionToServer(file);
            }
        }
    }

    /**
     * The crash time becomes epoch milliseconds, parsed from the tombstone's "Crash time" field in
     * the device's default time zone. If that field is missing or parsing throws, the current time
     * is used instead.
     */
    private static void uploadExceptionToServer(final File logFile) {
        final String logStr = readFile(logFile);
        String time;
        try {
            String date = (String) TombstoneParser.parse(logFile).get("Crash time");
            //转换时间变为时间戳
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
            time = String.valueOf(df.parse(date).getTime());
        } catch (Exception e) {
            time = String.valueOf(System.currentTimeMillis());
        }
        String crashLog = getBodyString(time, logStr);
        // Deletion happens only in onSuccess, which keeps the file for a retry after any failure.
        sendCrashLog(crashLog, new OnListenerSendEvent() {
            @Override
            public void onSuccess() {
                LogHelper.info(YuCrashApplication.class, " sendCrashLog success ");
                TombstoneManager.deleteTombstone(logFile);
            }

            @Override
            public void onFail() {
                LogHelper.info(YuCrashApplication.class, " sendCrashLog faild ");
            }
        });
    }


    /**
     * Returns at once. The request runs on the executor, and its outcome reaches the listener,
     * which may be null. The header map is empty, the body is sent unencrypted ("0"), and the
     * timeout is 5.
     */
    private static void sendCrashLog(String eventDataStr, OnListenerSendEvent listenerSendEvent) {

        YuExecutors.getInstance().execute(() -> {

            String host = ConfigPreference.getInstance().getString("statics", "http://203.0.113.10:18080/yump-mgw/");
            HashMap<String, String> headerMap = new HashMap<>();

            HttpInputData httpInputData = new HttpInputData<>();
            httpInputData.setUrl(host + CRASH_URL_SUFFIX);
            httpInputData.setHeader(headerMap);
            httpInputData.setParameter(eventDataStr);
            httpInputData.setTimeout(5);
            httpInputData.setIsEncrypt("0");
            httpInputData.setMethod("POST");

            try {
                ModuleRouterManager.httpForHttpInputData(httpInputData, new IHttpClientCallback() {
                    @Override
                    public void onSuccess(HttpResultData resultData) {
                        if (listenerSendEvent != null) {
                            listenerSendEvent.onSuccess();
                        }
                    }

                    @Override
                    public void onError(HttpResultData resultData) {
                        if (listenerSendEvent != null) {
                            // Headers are logged only when a listener is present.
                            LogHelper.err(getClass(), resultData.getHeader().toString()+"=====");
                            listenerSendEvent.onFail();
                        }
                    }

                    @Override
                    public void onProgress() {

                    }
                });
            } catch (Exception e) {
                // An exception thrown by the request call itself is reported as a failure, the
                // same as an error callback.
                if (listenerSendEvent != null) {
                    listenerSendEvent.onFail();
                }
            }
        },TAG);
    }



    /**
     * Gives the device model, which becomes the fourth field of the record.
     */
    public static String type() {
        return Build.MODEL;
    }

    /**
     * Builds one caret-separated record with 15 fields, in this order: 10, static version, appId,
     * model, OS, OS version, network type, app version, 0, device id, crash time, two empty fields, body,
     * operator. Positions are fixed, so adding or dropping a "^" shifts every later field. The
     * escaping keeps the body to one field, for example "a^b\n" becomes "a#####b@@@@@".
     */
    public static String getBodyString(String timestamp, String body) {
        // 转义字段分隔符 ^ 以及换行、制表符
        String body5 = body.replaceAll("\\n", "@@@@@")
                .replaceAll("\\^", "#####")
                .replaceAll("\\t", "&&&&&");

        // Any exception while a field is added returns the record built up to that point, so the
        // result can have fewer than 15 fields.
        StringBuffer stringBuffer = new StringBuffer();
        try {
            stringBuffer.append(10);
            stringBuffer.append("^");
            // If this preference yields null, StringBuffer appends the text "null" in this field.
            stringBuffer.append(ConfigPreference.getInstance().getString("static_version", null));     //版本号
            stringBuffer.append("^");
            stringBuffer.append(ConfigPreference.getInstance().getString("appId_ebank", ""));
            stringBuffer.append("^");
            stringBuffer.append(type()); //设备型号
            stringBuffer.append("^");
            stringBuffer.append(SystemInfoUtil.os());       //移动操作系统
            stringBuffer.append("^");
            stringBuffer.append(SystemInfoUtil.sysVersion());    //操作系统版本
            stringBuffer.append("^");
            stringBuffer.append(DeviceInfo.getCurrentType(applicationContext));      //联网接入方式
            stringBuffer.append("^");
            stringBuffer.append(String.valueOf(AppUtils.getVersionName(applicationContext)));     //客户终端版本号
            stringBuffer.append("^");
            stringBuffer.append(0);     //客户端造成错误代码
            stringBuffer.append("^");
            stringBuffer.append(DeviceIdGenerator.readDeviceId(applicationContext));      //设备信息
            stringBuffer.append("^");
            stringBuffer.append(timestamp);     //崩溃时间
            stringBuffer.append("^");
            stringBuffer.append("^");
            stringBuffer.append("^");
            stringBuffer.append(body5);
            stringBuffer.append("^");
            stringBuffer.append(TelephonyUtil.getOperator(applicationContext));

            return stringBuffer.toString();
        } catch (Exception e) {
            return stringBuffer.toString();
        }
    }

    /**
     * Reads line by line and adds "\n" after each line, so "\r\n" endings come back as "\n" and a
     * non-empty result always ends with a newline. Returns null for a null file or any read error.
     * The reader is closed in finally on every path.
     */
    private static String readFile(File crashFile) {
        if (crashFile == null) {
            return null;
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(crashFile));
            String line;
            StringBuffer sb = new StringBuffer();
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }
            return sb.toString();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }
}
