/*
 * Base activity that routes launches and finishes through ActivityBlockManager and applies a
 * transparent status bar before creation. It also forwards permission results to PermissionHelper
 * and publishes back-key presses on the event bus. While the manager is blocked, launches and
 * finishes are queued rather than performed.
 */
package fox.core.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.obnozo.framework.callback.ICallback;

import fox.core.event.EventObject;
import fox.core.event.IEventListener;
import fox.core.event.YUEventBus;
import fox.core.event.YUEventType;
import fox.core.util.LogHelper;
import fox.core.util.StatusBarUtil;
import fox.core.util.permission.PermissionHelper;

/**
 * 自己封装Activity提供统一的处理方法
 */
public class BaseActivity extends FragmentActivity  {
    /**
     * 打印时的tag
     */
    private final Class TAG = BaseActivity.class;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate, so a subclass overriding setStatusBar acts before the
        // framework's create logic.
        this.setStatusBar();
        super.onCreate(savedInstanceState);
    }

    /**
     * 可重写设置沉浸式
     */
    protected void setStatusBar() {
        StatusBarUtil.setTransparent(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // In the framework, startActivity calls without a result also land here, so this single
        // override catches every launch made from this activity.
        if (ActivityBlockManager.getInstance().isBlock()) {
            ActivityBlockManager.getInstance().cacheIntent(intent);
        } else {
            super.startActivityForResult(intent, requestCode, options);
        }
    }
    @Override
    public void finish() {
        if (ActivityBlockManager.getInstance().isBlock()) {
            ActivityBlockManager.getInstance().cacheFinishActivity(this);
        } else {
            super.finish();
        }
    }
    @Override
    protected void onResume() {
        LogHelper.info(TAG, " class "+this.getClass().getSimpleName()+" onResume");
        super.onResume();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogHelper.info(TAG, " class "+this.getClass().getSimpleName()+" onDestory");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        PermissionHelper.onRequestPermissionsResult(requestCode, permissions,  grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back event is posted before default handling. The super call keeps normal back
        // behavior, so listeners are notified but have no say in the return value.
        postBackEvent(keyCode);
        return super.onKeyDown(keyCode, event);
    }
    protected void postBackEvent(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LogHelper.info(TAG, " back key press");
            // For each BACK_BUTTON entry the bus delivers to, this handler answers that entry's
            // callback with code "0" and an empty payload. Other key codes post nothing.
            YUEventBus.getInstance().postEvent(YUEventType.BACK_BUTTON, new IEventListener() {
                @Override
                public void onEventHandler(EventObject eventObject, ICallback callback) {
                    LogHelper.info(TAG, " postEvent callback ");
                    callback.run("0", "OK", "");
                    LogHelper.info(TAG,
                        " YUEventBus postEvent BACK_BUTTON with data : ");
                }
            });
        }
    }
}
