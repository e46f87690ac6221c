/*
 * Base activity for web-hosting screens: it makes the status bar transparent on request, hands
 * permission results to PermissionHelper and turns back-key presses into BACK_BUTTON events. On
 * the first back press it posts the event through YUEventBus and keeps the callback its listener
 * receives. Later presses call that stored callback directly instead of posting again.
 */
package cn.com.torlario.yuoa.common;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.obnozo.framework.callback.ICallback;

import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.util.LogHelper;
import fox.core.util.StatusBarUtil;
import fox.core.util.permission.PermissionHelper;

public class BaseWebActivity extends MyBaseActivity {

    /**
     * log的tag
     */
    private final Class TAG = BaseWebActivity.class;
    /**
     * Null until the BACK_BUTTON listener first runs; once it is set, postBackEvent no longer goes
     * through the event bus.
     */
    private ICallback mCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    protected void setStatusBar() {
        StatusBarUtil.setTransparent(BaseWebActivity.this);
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 将权限请求结果交给PermissionHelper处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go only to PermissionHelper, so requests made through it get their answers here.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    /**
     * 发送返回键事件
     * @param keyCode 按键码
     */
    protected void postBackEvent(int keyCode) {
        /**
         * 根据返回码的处理
         */
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogHelper.info(TAG, " back key press");


            // The first press posts the event. Every later press reuses the callback captured on
            // the first one.
            if (mCallback == null) {
                YUEventBus.getInstance().postEvent(YUEventType.BACK_BUTTON, new IEventListener() {
                    @Override
                    public void onEventHandler(EventObject object, ICallback callback) {
                        // The callback is kept so that later back presses can answer with the same
                        // "1", "OK", "" arguments without posting a new event.
                        mCallback = callback;
                        LogHelper.info(TAG, " postEvent callback ");
                        callback.run("1", "OK", "");
                        LogHelper.info(TAG, " YUEventBus postEvent BACK_BUTTON with data : ");
                    }

                });
            } else {
                mCallback.run("1", "OK", "");
            }
        }

    }
}
