/*
 * Hosts one full-screen YuWebView that loads the URL from the extra_key_start_url extra. If that
 * extra is missing or empty, the activity finishes at once.
 */
package fox.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.torlario.mobile.webview.R;

import fox.core.base.BaseActivity;
import fox.core.file.FileAccessor;

public class WebViewActivity extends BaseActivity {

    private YuWebView mWebView;
    private String startUrl;
    public static final String EXTRA_KEY_START_URL = "extra_key_start_url";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview_container);
        startUrl = getIntent().getStringExtra(EXTRA_KEY_START_URL);

        if (TextUtils.isEmpty(startUrl)) {
            finish();
        } else {
            FrameLayout frameLayout = findViewById(R.id.webViewFl);
            // Removes any views already in the container so only the new web view is shown.
            if (frameLayout.getChildCount() > 0) {
                frameLayout.removeAllViews();
            }
            mWebView = new YuWebView(this);

            frameLayout.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

            startWeb();

        }
    }

    private boolean startWeb() {
        if (!startUrl.startsWith("http://") && !startUrl.startsWith("https://") && !startUrl.startsWith("file:///")) {

            String filePath = FileAccessor.getInstance().convert2AbsFullPath(startUrl);
            startUrl = "file:///" + filePath;

        }
        mWebView.loadUrl(startUrl, null);
        return true;
    }
}
