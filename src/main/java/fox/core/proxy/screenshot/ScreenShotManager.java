/*
 * Checks a web screenshot request and reports the outcome only through the default EventBus. The
 * caller's callback object is subscribed first. Then exactly one event is posted: an error event
 * with a code and message, or a receive event carrying the options for whoever takes the capture.
 * A failed storage permission or path check is tested before the extension, so a bad path with a
 * wrong extension reports the path error.
 */
package fox.core.proxy.screenshot;

import android.Manifest;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.file.FileAccessor;
import fox.core.util.permission.PermissionHelper;

import org.greenrobot.eventbus.EventBus;

public class ScreenShotManager {
    private static ScreenShotManager mInstance = null;

    /**
     * The shared instance is created on the first call and reused after that.
     */
    public static ScreenShotManager getInstance() {
        if (mInstance == null) {
            synchronized (ScreenShotManager.class) {
                mInstance = new ScreenShotManager();
            }
        }
        return mInstance;
    }

    public void webScreenShot(IScreenCallBack iScreenCallBack, ScreenShotOpt screenShotOpt) {
        // EventBus rejects registering a subscriber that is already registered, so unregistering
        // first lets a repeat call with the same callback succeed. Registration has to happen
        // before the post below, or the callback can miss the event this call sends.
        EventBus.getDefault().unregister(iScreenCallBack);
        EventBus.getDefault().register(iScreenCallBack);
        if (!PermissionHelper.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Platform.getInstance().getContext())
                || !FileAccessor.getInstance().checkFilePath(screenShotOpt.path)) {
            ScreenShotBackEvent screenShotBackEvent = new ScreenShotBackEvent();
            screenShotBackEvent.code = GlobalCode.ApplicationCode.WEBVIEW_PATH_EXCEPTION;
            screenShotBackEvent.msg = GlobalCode.ApplicationCode.getMsgByCode(screenShotBackEvent.code);
            EventBus.getDefault().post(screenShotBackEvent);
        } else if (!(screenShotOpt.path.endsWith(".png") || (screenShotOpt.path.endsWith(".jpg")))) {
            ScreenShotBackEvent screenShotBackEvent = new ScreenShotBackEvent();
            screenShotBackEvent.code = GlobalCode.ApplicationCode.WEBVIEW_PATH_FORMART_EXCEPTION;
            screenShotBackEvent.msg = GlobalCode.ApplicationCode.getMsgByCode(screenShotBackEvent.code);
            EventBus.getDefault().post(screenShotBackEvent);
        } else {
            // The options are passed on as they are; no capture happens in this class.
            ScreenShotReceiveEvent screenShotReceiveEvent = new ScreenShotReceiveEvent();
            screenShotReceiveEvent.screenShotOpt = screenShotOpt;
            EventBus.getDefault().post(screenShotReceiveEvent);
        }
    }
}
