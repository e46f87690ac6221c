/*
 * Base for the router fragments. It mirrors fragment visibility into the hosting YuWebView's
 * isHide flag, handles the back key by stepping back in web history or requiring a second press
 * within two seconds to close the activity, and builds WebViewDialogFragment windows sized from
 * optional width/height attributes. Subclasses either assign mYuWebView to get the web behavior or
 * leave it null and call create for popup windows.
 */
package fox.app.router.fragment;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import fox.app.R;
import fox.app.router.iml.FragmentBackIml;
import fox.app.router.iml.OnFragmentCheckIml;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import fox.core.view.WebViewDialogFragment;
import fox.core.view.YuWebView;

import java.util.HashMap;

/**
 * 功能描述
 * 封装Fragment
 *
 */
public class BaseFragment extends Fragment implements FragmentBackIml, OnFragmentCheckIml {
    /**
     * A Class, not a String, because LogHelper takes a class tag; protected so subclasses can
     * replace it.
     */
    protected Class TAG = BaseFragment.class;
    /**
     * Set only by subclasses that host a web view; null otherwise, hence the null checks before
     * each use.
     */
    public YuWebView mYuWebView;
    /**
     * Starts at 0, so the first back press always shows the toast.
     */
    private long mExitTime;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        LogHelper.info(TAG, getClass().getSimpleName() + " onAttach " + mYuWebView);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
        LogHelper.info(TAG, getClass().getSimpleName() + " onAttachFragment " + mYuWebView);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mYuWebView != null){
            // Visible from onStart to onStop; onHiddenChanged covers show/hide without a stop.
            mYuWebView.isHide = false;
        }
        LogHelper.info(TAG, getClass().getSimpleName() + " onStart " + mYuWebView);

    }

    @Override
    public void onStop() {
        super.onStop();
        if (mYuWebView != null){
            mYuWebView.isHide = true;
        }
        LogHelper.info(TAG, getClass().getSimpleName() + " onStop " + mYuWebView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mYuWebView != null){
            mYuWebView.isHide = hidden;
        }
        LogHelper.info(TAG, getClass().getSimpleName() + " onHiddenChanged " + hidden + " webview " + mYuWebView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogHelper.info(TAG, getClass().getSimpleName() + " onDestroyView  webview " + mYuWebView);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogHelper.info(TAG, getClass().getSimpleName() + " onDetach  webview " + mYuWebView);
    }

    @Override
    public boolean OnKeyDown(int keyCode, KeyEvent event) {
        LogHelper.info(TAG, getClass().getName()+" keydown keycode = "+ keyCode);
        LogHelper.info(TAG, getClass().getName()+" mYuWebView is null  "+ (mYuWebView == null));
        // Web history is used only when the view also has a non-empty container id.
        if (mYuWebView != null && mYuWebView.canGoBack() && !TextUtils.isEmpty(mYuWebView.getmContainerId())) {
            // WebView 内可回退时先回退页面
            mYuWebView.goBack();
            return true;
        }
        // 两次返回间隔超过 2 秒只提示，否则关闭页面
        if (System.currentTimeMillis() - mExitTime > 2000L) {
            Toast.makeText(getContext(), R.string.web_back_exit_tip, Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
            return true;
        }
        getActivity().finish();
        return false;
    }

    protected WebViewDialogFragment create(String url, String id_wvobj, HashMap<String, String> attribute, String animationType) {
        Context context = getContext();
        if (context == null) {
            // Returns null when the fragment is not attached; callers must check.
            return null;
        }

        // Sizes default to 0 dp when attributes are null, missing or not numbers.
        int width=0;
        int height=0;
        if (attribute != null){
            try {
                // A missing key makes parseInt throw NumberFormatException; if width parses but
                // height fails, width keeps its value and height stays 0.
                width = Integer.parseInt(attribute.get("width"));
                height = Integer.parseInt(attribute.get("height"));
            } catch (NumberFormatException e) {
            }
        }

        // The dialog is built but not shown; callers call show with their own tag.
        WebViewDialogFragment webViewDialogFragment = new WebViewDialogFragment .Builder()
                .setContainerId(id_wvobj)//参考 H5 由框架定义
                .setStartUrl(url)//访问的地址
                .setHeight(AppUtils.dp2px(height, context))//窗口高度
                .setWidth(AppUtils.dp2px(width ,context))//窗口宽度
                .setAnimationType(animationType) //窗口进出动画
                .onCreate();
        return webViewDialogFragment;
    }

    @Override
    public void onCheckChange(Boolean isCheck) {
        LogHelper.info(TAG, getClass().getSimpleName() + " onCheckChange " + isCheck + " webview " + mYuWebView);
    }
}
