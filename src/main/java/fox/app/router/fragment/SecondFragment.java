/*
 * Fragment whose whole view is a YuWebView loading SECOND_FRAGMENT_URL. Assigning it to the
 * inherited mYuWebView lets BaseFragment keep isHide in step with visibility and route the back
 * key through web history. The lifecycle overrides only log the web view id.
 */
package fox.app.router.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velraria.nativeui.util.Constant;

import fox.core.util.LogHelper;
import fox.core.view.YuWebView;

public class SecondFragment extends BaseFragment implements View.OnClickListener {

    private String url = "http://203.0.113.10:9103/#/";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored in the inherited field so BaseFragment's lifecycle and back-key logic act on it.
        mYuWebView = new YuWebView(getContext());
        // The URL must be set before startWeb.
        mYuWebView.setmUrl(Constant.SECOND_FRAGMENT_URL);
        mYuWebView.startWeb();
        return mYuWebView;
    }

    private void initView(View view) {

    }

    private void initListener() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCheckChange(Boolean isCheck) {
        // Only the base class logging runs.
        super.onCheckChange(isCheck);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        // Reads mYuWebView without a null check, so this assumes onCreateView has already run.
        String webViewId = mYuWebView.getmWebViewId();
        LogHelper.info(SecondFragment.class, "  onattach " + webViewId);
    }


    @Override
    public void onResume() {
        super.onResume();
        String webViewId = mYuWebView.getmWebViewId();
        LogHelper.info(SecondFragment.class, "  onResume " + webViewId);
    }

    @Override
    public void onPause() {
        super.onPause();
        String webViewId = mYuWebView.getmWebViewId();
        LogHelper.info(SecondFragment.class, "  onPause " + webViewId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreateView precedes onStart, so mYuWebView is set here.
        String webViewId = mYuWebView.getmWebViewId();
        LogHelper.info(SecondFragment.class, "  onStart " + webViewId);
    }
}
