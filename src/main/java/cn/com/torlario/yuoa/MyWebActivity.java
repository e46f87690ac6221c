/*
 * A web container opened with the intent extras startUrl, transStatusBar and showLoading. onCreate
 * sets the status bar style, places a new YuWebView with a random container id in rootView, and
 * loads the URL. Relative paths are first mapped to local file URLs. An optional loading dialog
 * closes when page progress reaches 100. With a transparent status bar, keyboard show and hide
 * events resize the web view. File-chooser results for request code 1 are passed back to the
 * chrome client's pending callbacks.
 */
package cn.com.torlario.yuoa;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.com.torlario.yuoa.common.BaseWebActivity;
import cn.com.torlario.yuoa.utils.OpenFileWebChromeClient;
import cn.com.torlario.yuoa.utils.PathUtils;
import cn.com.torlario.yuoa.utils.SoftKeyBoardListener;
import cn.com.torlario.yuoa.utils.StatusBarUtils;
import cn.com.torlario.yuoa.view.loading.LoadingDialog;

import com.tencent.smtt.sdk.WebView;

import fox.core.file.FileAccessor;
import fox.core.view.YuWebView;

import java.io.File;
import java.util.Map;
import java.util.UUID;

public class MyWebActivity extends BaseWebActivity {
    private YuWebView mWebView;
    private String startUrl;
    private boolean transStatusBar = true;
    private boolean showLoading = false;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().getDecorView();

        super.onCreate(savedInstanceState);

        //设置键盘始终不顶出布局
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setContentView(R.layout.activity_my_test);


        // Defaults to a transparent status bar when the extra is absent. The same flag later
        // enables keyboard-driven resizing.
        transStatusBar = getIntent().getBooleanExtra("transStatusBar", true);
        if (transStatusBar) {
            StatusBarUtils.setTransparentForWindow(MyWebActivity.this);
        } else {
            StatusBarUtils.setColor(MyWebActivity.this, getResources().getColor(R.color.colorWhite));
        }

        StatusBarUtils.setDarkMode(MyWebActivity.this);

        showLoading = getIntent().getBooleanExtra("showLoading", false);

        startUrl = getIntent().getStringExtra("startUrl");
        // A null or empty URL closes the activity without creating a web view.
        if (TextUtils.isEmpty(startUrl)) {
            finish();
        } else {
            LinearLayout frameLayout = (LinearLayout) this.findViewById(R.id.rootView);
            // Clears rootView so the new web view is its only child.
            if (frameLayout.getChildCount() > 0) {
                frameLayout.removeAllViews();
            }

            // A fresh random id per activity instance, handed to the web view as its container id.
            String containerId = UUID.randomUUID().toString();

            mWebView = new YuWebView(this);

            // The chrome client is installed before startWeb, so progress for the first page
            // reaches the loading-dialog logic.
            setWebView();
            mWebView.setmContainerId(containerId);

            // Both dimensions are -1, which is MATCH_PARENT.
            frameLayout.addView(mWebView, new LinearLayout.LayoutParams(-1, -1));

            startWeb();
        }
        if (transStatusBar) {
            confgWebViewKeyBoard();
        }

        showLoading();

    }

    //加载页面
    private boolean startWeb() {
        //相对路径转为本地文件路径
        if (!startUrl.startsWith("http://") && !startUrl.startsWith("https://") && !startUrl.startsWith("file:///")) {
            String filePath = FileAccessor.getInstance().convert2AbsFullPath(startUrl);
            startUrl = "file:///" + filePath;
        }

        // Casting null to Map picks the loadUrl overload that takes extra headers.
        mWebView.loadUrl(startUrl, (Map) null);


        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, not just back, goes to postBackEvent and is consumed here.
        postBackEvent(keyCode);
        return true;
    }

    private void confgWebViewKeyBoard() {
        SoftKeyBoardListener.setListener(this, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener()
        {
            @Override
            public void keyBoardShow(int height)
            {
                setHeight(height);
            }

            @Override
            public void keyBoardHide(int height)
            {
                setHeight(height);
            }
        });
    }

    /**
     * Show and hide both pass their height here; the web view keeps full width and takes that
     * height.
     */
    private void setHeight(int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
        params.height = height;
        mWebView.setLayoutParams(params);
    }

    private OpenFileWebChromeClient mOpenFileWebChromeClient;
    /**
     * X5 web客户端设置
     */
    private void setWebView() {

        // Any progress below 100 marks the page as not complete. Reaching 100 marks it complete
        // and closes the loading dialog.
        mOpenFileWebChromeClient = new OpenFileWebChromeClient(this) {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                mWebView.setPageCompleted(newProgress == 100);
                if (newProgress == 100) {
                    dismissLoading();
                }
                super.onProgressChanged(webView, newProgress);
            }
        };


        mWebView.setWebChromeClient(mOpenFileWebChromeClient);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {

            if (mOpenFileWebChromeClient.mFilePathCallback != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                if (result != null) {
                    String path = null;
                    try {
                        path = PathUtils.getPath(getApplicationContext(), result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Uri uri = (path == null) ? result : Uri.fromFile(new File(path)); //无本地路径时直接回传内容 Uri
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(uri);

                } else {
                    mOpenFileWebChromeClient.mFilePathCallback.onReceiveValue(null);
                }
            }
            if (mOpenFileWebChromeClient.mFilePathCallbacks != null) {
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

                if (result != null) {
                    String path = null;
                    try {
                        path = PathUtils.getPath(getApplicationContext(), result);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Uri uri = (path == null) ? result : Uri.fromFile(new File(path)); //无本地路径时直接回传内容 Uri
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(new Uri[]{uri});
                } else {
                    mOpenFileWebChromeClient.mFilePathCallbacks.onReceiveValue(null);

                }

            }
            // Both callbacks are cleared so a later result cannot deliver to a chooser that has
            // already been answered.
            mOpenFileWebChromeClient.mFilePathCallback = null;
            mOpenFileWebChromeClient.mFilePathCallbacks = null;
        }
    }

    private void showLoading() {
        if (showLoading && startUrl != null && startUrl.startsWith("http")) {
            loadingDialog = new LoadingDialog(this).setMessage("拼命加载中,请稍后...");
            loadingDialog.show();
        }
    }

    /**
     * Nulling the dialog makes later calls, such as another 100% progress or onDestroy, do
     * nothing.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog if the page never reached 100 before the activity ended.
        dismissLoading();
    }
}
