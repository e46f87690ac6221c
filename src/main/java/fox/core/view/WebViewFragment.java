/*
 * Shows a YuWebView supplied from outside and decides what the back key does. setWebView wraps the
 * view in a full-size FrameLayout, and onCreateView returns that layout, so setWebView has to run
 * before the view is created. On back, the newest visible web dialog is dismissed first, then web
 * history is popped. Only after that does a second press within two seconds finish the activity.
 */
package fox.core.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.torlario.mobile.webview.R;

import fox.core.util.LogHelper;
import fox.core.view.protocol.ProtocolUtil;

import java.util.ArrayList;

public final class WebViewFragment extends Fragment {

    private Class TAG = WebViewFragment.class;

    private static final String EXTRA_KEY_START_URL = "extra_key_start_url";

    private YuWebView webView;
    private long mExitTime;

    FrameLayout frameLayout = null;

    public YuWebView getWebView() {
        return webView;
    }

    public void setWebView(YuWebView webView) {
        final YuWebView view = webView;
        this.webView = view;
        frameLayout = new FrameLayout(webView.getContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        frameLayout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved URL reaches the web view only if setWebView already ran before onCreate.
        if (savedInstanceState != null) {
            String url = savedInstanceState.getString(EXTRA_KEY_START_URL);
            if (!TextUtils.isEmpty(url)) {
                if (webView != null)
                    webView.setmUrl(url);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AndroidBug5497Workaround.assistActivity(getActivity());
        return frameLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.info(TAG," fragment onDestroyView "+this);
        // Clears the whole dialog pool, not only this fragment's entries.
        WebViewDialogPool.getInstance().clear();

    }
    @Override
    public void onDetach() {
        super.onDetach();
        LogHelper.info(TAG," fragment onDetach "+this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.info(TAG," fragment onDestroy "+this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Stores the current URL for onCreate. webView must already be set by this point.
            outState.putString(EXTRA_KEY_START_URL, webView.getmUrl());
        }

    }

    public boolean reloadWeb() {
        if (webView != null) {
            webView.reload();
            return true;
        }
        return false;
    }

    /***
     * 拦截返回
     * @param keyCode
     * @param event
     * @return
     */
    public boolean onKeyDownChild(int keyCode, KeyEvent event) {
        if (getContext() == null) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {    //拦截返回
            ArrayList<String> webviews = WebViewDialogPool.getInstance().getWebViews();
            boolean isBack = false;
            if (webviews.size() > 0) {

                // Walks keys from last inserted to first. The first visible dialog is dismissed
                // and ends the search, so each press closes one dialog.
                for (int i = webviews.size() - 1; i >= 0; i--) {
                    WebViewDialogFragment fragment = WebViewDialogPool.getInstance().get(webviews.get(i));
                    if (getFragmentManager() != null && fragment.isVisible()) {
                        fragment.dismiss();
                        isBack = true;
                        break;
                    }
                }

            }
            if (!isBack) {

                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    // Example: with mExitTime 0, a press at t=10000 is more than 2000 ms later, so
                    // a tip shows and mExitTime becomes 10000. A press at 11500 is 1500 ms later
                    // and finishes the activity.
                    if ((System.currentTimeMillis() - mExitTime) > 2000) {
                        Toast.makeText(getContext(), R.string.web_back_exit_tip, Toast.LENGTH_SHORT).show();
                        mExitTime = System.currentTimeMillis();
                    } else {
                        getActivity().finish();
                    }
                }
            }
            // Back is always reported as handled, while other keys return false.
            return true;
        }
        return false;
    }

    public boolean isPageFinished() {
        // With no web view attached, the page counts as finished.
        return webView == null || webView.isPageCompleted();
    }


    public void showProtocol() {
        ProtocolUtil.initDialog(this);
    }



}
