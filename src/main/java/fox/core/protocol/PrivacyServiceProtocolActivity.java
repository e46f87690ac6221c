/*
 * Full-screen page that shows an agreement document in a YuWebView, with a back button and a
 * title; the URL and title both come from the launching Intent. onCreate reads the URL, puts a
 * fresh web view inside the container and loads it through startWeb(), which turns a bare path
 * into a file URL.
 */
package fox.core.protocol;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import fox.core.base.BaseActivity;
import fox.core.file.FileAccessor;
import fox.core.view.YuWebView;

public class PrivacyServiceProtocolActivity extends BaseActivity {
    public static final String EXTRA_KEY_START_URL = "extra_key_start_url";
    public static final String EXTRA_KEY_TITLE = "extra_key_Title";

    private String startUrl;

    private YuWebView mWebView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_webview_protocol);

        startUrl = getIntent().getStringExtra(EXTRA_KEY_START_URL);
        // Without a URL there is nothing to show, so the activity closes before any views are
        // built.
        if (TextUtils.isEmpty(startUrl)) {
            finish();
            return;
        }
        FrameLayout frameLayout = findViewById(R.id.webViewFl);
        // Clearing the container leaves the newly created web view as its only child.
        if (frameLayout.getChildCount() > 0) {
            frameLayout.removeAllViews();
        }
        this.mWebView = new YuWebView(this);
        frameLayout.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        startWeb();

        ImageView ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(v -> finish());

        TextView tvTitle = findViewById(R.id.tvTitle);
        // A missing title extra leaves the title text empty.
        tvTitle.setText(getIntent().getStringExtra(EXTRA_KEY_TITLE));
    }

    private boolean startWeb() {
        // Relative paths are resolved to local files
        if (!startUrl.startsWith("http://") &&
                !startUrl.startsWith("https://")
                && !startUrl.startsWith("file:///")) {
            String filePath = FileAccessor.getInstance().convert2AbsFullPath(startUrl);
            startUrl = "file:///" + filePath;

        }
        mWebView.loadUrl(startUrl, null);
        return true;
    }

}
