/*
 * Static facade that finds feature modules through ARouter by fixed route paths and passes calls
 * on to them. Most methods resolve an INative provider and hand over the action name, parameter
 * string and callback unchanged. The HTTP helpers resolve an IYUHttpVolleyClient instead, and
 * guide and advertising use an IFragmentGo. Each call looks up its route again; this class caches
 * nothing and keeps no state between calls. When a lookup yields null, the forwarding methods
 * throw YUModuleException, eventTrack, advertisingInit, guide and advertising do nothing, and the
 * getter methods return the null to the caller.
 */
package fox.core.interfaces;

import android.content.Context;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.callback.IHttpCallBack;
import com.obnozo.framework.callback.IHttpClientCallback;
import com.obnozo.framework.exception.YUModuleException;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.IEventTrack;
import com.obnozo.framework.facade.IFragmentGo;
import com.obnozo.framework.facade.INative;
import com.obnozo.framework.facade.IPackageUpgrade;
import com.obnozo.framework.facade.IStorageFactory;
import com.obnozo.framework.facade.IYUHttpVolleyClient;
import com.obnozo.framework.facade.engine.IBootManager;
import com.obnozo.framework.http.HttpInputData;

import java.util.Map;

/**
 * <p>说明:</p>集中管理模块路由
 */
public class ModuleRouterManager {
    /**
     * The class exposes only static methods, so the private constructor keeps it from being
     * instantiated.
     */
    private ModuleRouterManager() {
    }

    /**
     * 埋点采集
     *
     * @param json    json字符串
     * @param sendNow 是否立即发送
     */
    public static void eventTrack(String json, boolean sendNow) {
        // If no tracking provider resolves, the event is dropped without notice and nothing is
        // thrown, unlike the forwarding methods below.
        IEventTrack eventTrack = (IEventTrack) ARouter.getInstance().build("/obnozo_trace/EventTrack").navigation();
        if (null != eventTrack) {
            eventTrack.track(json, sendNow);
        }
    }

    /**
     * 推送模块
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void push(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
        // Two push providers are tried in a fixed order: whenever the first route resolves, it
        // handles the call and the second route is never looked up.
        INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_push/GTPushNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            // The second route is consulted only after the first navigation returned null.
            nativeObj = (INative) ARouter.getInstance().build("/obnozo_push_jg/JPushNative").navigation();
            if (null == nativeObj) {
                // The call fails only when neither push route resolves; a single available
                // provider is enough.
                throwModuleNotFoundException();
            } else {
                nativeObj.call(action, param, callback);
            }
        }
    }

    /**
     * 分享模块
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void share(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
        // Same resolve-then-forward shape as the other INative methods: one route, forward on
        // success, YUModuleException with code "2" otherwise.
        INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_share/ShareNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * 为了js http请求
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void httpForJsApi(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
        // Unlike the three IYUHttpVolleyClient methods below, this resolves its own route and goes
        // through the generic INative interface, so the request is described by the action and
        // param strings rather than by an HttpInputData.
        INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_http/HttpRequestNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * json请求
     *
     * @param inputData json数据
     * @param callback  回调
     */
    public static void httpForHttpInputData(HttpInputData inputData, IHttpClientCallback callback) throws YUParamsException, YUModuleException {
        // Resolves the same client route as httpForMultipartRequest and cancelHttpRequest; the
        // three methods differ only in which client method they call.
        IYUHttpVolleyClient httpClient = (IYUHttpVolleyClient) ARouter.getInstance().build("/obnozo_http/YUHttpVolleyClient").navigation();
        if (null != httpClient) {
            httpClient.sendHttpRequest(inputData, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * multipart请求
     *
     * @param url            url
     * @param multipartMap   multipart参数
     * @param header         请求头
     * @param httpCallBack   回调
     */
    public static void httpForMultipartRequest(String url, Map<String, Object> multipartMap, Map<String, String> header, IHttpCallBack httpCallBack) throws YUModuleException {
        // The url, multipartMap and header are passed to the client unchanged; this method does
        // not check their contents.
        IYUHttpVolleyClient multipartFormClient = (IYUHttpVolleyClient) ARouter.getInstance().build("/obnozo_http/YUHttpVolleyClient").navigation();
        if (null != multipartFormClient) {
            multipartFormClient.sendMultipartRequest(url, multipartMap, header, httpCallBack);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * 取消http请求
     *
     * @param Tag 请求添加Tag标识
     */
    public static void cancelHttpRequest(String Tag) throws YUModuleException {
        // The tag is forwarded as given; which pending requests it matches is decided by the
        // client.
        IYUHttpVolleyClient httpClient = (IYUHttpVolleyClient) ARouter.getInstance().build("/obnozo_http/YUHttpVolleyClient").navigation();
        if (null != httpClient) {
            httpClient.cancelHttpRequest(Tag);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * 文件下载
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void fileDownload(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
        // The download and upload helpers resolve separate routes, so one module can be present
        // while the other is missing.
        INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_downloader/DownloadFileNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * 文件上传
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void fileUpload(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
        INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_upload/UploadFileNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * 定位
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void location(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
        // The cast throws ClassCastException if the route resolves to an object of another type;
        // like every lookup here, only null is handled.
        INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_location/LocationNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * 摄像头人脸检测
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void face(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
        INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_face/FaceNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * 指纹识别
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void finger(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
        INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_finger/FingerNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * OCR文字识别
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void ocr(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
        INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_ocr/OCRNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * 二维条形码的生成、解析
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void barcode(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
        INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_barcode/BarCodeNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }
    
    /**
     * 多媒体相册拍摄图片、录制视频、播放视频
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void media(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
    	// Shares a route prefix with audioRecord and audioPlayer, but each of the three resolves
    	// its own provider path and can fail on its own.
    	INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_media/MediaNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * 新手引导
     *
     * @param fragmentManager FragmentManager
     * @param rootViewId      ViewId
     */
    public static boolean guide(FragmentManager fragmentManager, @IdRes int rootViewId) {
        // result stays false unless a provider is found and agrees to run, so false means this
        // call showed no fragment.
        boolean result = false;
        IFragmentGo go = (IFragmentGo) ARouter.getInstance().build("/obnozo_guide/GuideManager").navigation();
        // isCanGo is checked first, so the provider decides whether to show anything; only then is
        // its fragment placed into rootViewId through the given FragmentManager.
        if (null != go && go.isCanGo()) {
            go.goFragment(fragmentManager, rootViewId);
            result = true;
        }
        return result;
    }

    /**
     * 广告投放
     *
     * @param fragmentManager FragmentManager
     * @param rootViewId      ViewId
     */
    public static boolean advertising(FragmentManager fragmentManager, @IdRes int rootViewId) {
        boolean result = false;
        // Resolves the same route as advertisingInit; this method does not call init itself, so
        // any setup is left to an earlier advertisingInit call.
        IFragmentGo go = (IFragmentGo) ARouter.getInstance().build("/obnozo_advertising/AdvertisingManager").navigation();
        if (null != go && go.isCanGo()) {
            go.goFragment(fragmentManager, rootViewId);
            result = true;
        }
        return result;
    }

    /**
     * 广告模块初始化
     *
     * @param context Context
     */
    public static void advertisingInit(Context context) {
        // A missing advertising provider is ignored, so callers need no null check or try block
        // around this call.
        IFragmentGo go = (IFragmentGo) ARouter.getInstance().build("/obnozo_advertising/AdvertisingManager").navigation();
        if (null != go) {
            go.init(context);
        }
    }

    /**
     * 科大讯飞(语音识别、语音合成)
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void xunfei(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
        INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_iflytek/VoiceNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * 存储模块
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void storage(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
        // Callback-based access to storage; it throws when the provider is absent, while
        // getStorage below returns the lookup result as it is.
        INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_storage/StorageNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * 存储模块工厂
     *
     * @return IStorageFactory
     */
    public static IStorageFactory getStorage() {
        // The navigation result is returned directly and may be null when the route does not
        // resolve; callers must check it before use.
        IStorageFactory storageFactory = (IStorageFactory) ARouter.getInstance().build("/obnozo_storage/StorageFactory").navigation();
        return storageFactory;
    }

    /**
     * 引擎启动
     *
     * @return IBootManager
     */
    public static IBootManager engine() {
        // As with getStorage, no exception is thrown here; a null return is the caller's only sign
        // that the engine route did not resolve.
        IBootManager im = (IBootManager) ARouter.getInstance().build("/obnozo_engine/BootManager").navigation();
        return im;
    }

    /**
     * 整包升级
     *
     * @return IPackageUpgrade
     */
    public static IPackageUpgrade upgrade() {
        // Returns the upgrade provider or null; unlike the forwarding methods, nothing is called
        // on it here.
        IPackageUpgrade api = (IPackageUpgrade) ARouter.getInstance().build("/obnozo_upgrade/AllPackageUpgrade").navigation();
        return api;
    }
    
    /**
     * 密码键盘
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void keyboard(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
        INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_keyboard/PasswordKeyboardNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }
    
    /**
     * 手势密码
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void gesturelock(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
        INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_gesturelock/GestureNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }
    
    /**
     * 多语言
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void language(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
        INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_language/MultiLanguageNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }
    
    /**
     * 录音
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void audioRecord(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
        // Audio recording resolves its own route under the same prefix as media, independent of
        // the media and audio player providers.
        INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_media/AudioRecordNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }
    
    /**
     * 播放
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void audioPlayer(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
    	INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_media/AudioPlayNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }
    
    /**
     * 定制化开发
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void personalCall(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
    	// Same forwarding shape as the other INative methods; the action and param strings reach
    	// the provider unchanged.
    	INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_custom_development/DevelopmentNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }
    
    /**
     * 信盾
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void xindun(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
    	INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_xindun/BigDataNative").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }
    
    /**
     * 水印
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void watermark(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
    	// This route and the one in calender use lower-case final segments; lookups must match the
    	// registered path exactly, so these strings cannot be normalised in isolation.
    	INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_watermark/watermark").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }
    
    /**
     * 日历
     *
     * @param action   方法名
     * @param param    方法参数
     * @param callback 回调
     */
    public static void calender(String action, String param, ICallback callback) throws YUParamsException, YUModuleException {
    	INative nativeObj = (INative) ARouter.getInstance().build("/obnozo_calendar/calendar").navigation();
        if (null != nativeObj) {
            nativeObj.call(action, param, callback);
        } else {
            throwModuleNotFoundException();
        }
    }

    /**
     * Shared failure path for the forwarding methods: it always throws, with code "2" and a fixed
     * message, so the exception does not say which module was missing.
     */
    private static void throwModuleNotFoundException() throws YUModuleException {
        throw new YUModuleException("2", "not found class name.");
    }
}
