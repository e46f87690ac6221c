/*
 * Handles file inputs in the WebView. Both the older openFileChooser and onShowFileChooser store
 * the page's callback in a public field and open a chooser for any openable file type. The hosting
 * Activity must pass the picked Uri to the stored callback and then clear it, since this class
 * never calls it.
 */
package cn.com.torlario.yuoa.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * 网页选择文件：打开系统文件选择，结果由页面所在 Activity 的 onActivityResult（请求码 1）回传
 */
public class OpenFileWebChromeClient extends WebChromeClient {
    public static final int REQUEST_FILE_PICKER = 1;

    public ValueCallback<Uri> mFilePathCallback;
    public ValueCallback<Uri[]> mFilePathCallbacks;
    private final Activity mActivity;

    public OpenFileWebChromeClient(Activity activity) {
        this.mActivity = activity;
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        mFilePathCallback = filePathCallback;
        startFilePicker();
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mFilePathCallbacks = filePathCallback;
        startFilePicker();
        // Returning true commits to invoking filePathCallback later, with null if the user
        // cancels.
        return true;
    }

    private void startFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        mActivity.startActivityForResult(Intent.createChooser(intent, "选择文件"), REQUEST_FILE_PICKER);
    }
}
