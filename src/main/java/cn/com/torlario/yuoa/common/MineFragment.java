/*
 * Shows the local H5 "我的" page in a YuWebView that is added to the layout at runtime, and reloads
 * it when UserPlugin reports a changed avatar. It also measures how long the page stays visible:
 * startTime is reset on resume and whenever the fragment is shown. The elapsed time is sent to
 * Statics when the fragment is hidden, or on pause while it is the host's current fragment.
 */
package cn.com.torlario.yuoa.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.torlario.yuoa.HomeActivity;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.plugin.UserPlugin;
import cn.com.torlario.yuoa.statistics.Statics;
import cn.com.torlario.yuoa.todo.TimeUtil;
import cn.com.torlario.yuoa.utils.WebPageUtil;

import fox.core.file.FileAccessor;
import fox.core.view.YuWebView;

public class MineFragment extends BaseFragment {
    private final String pageName = "我的";
    private YuWebView mWebView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_mine, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FrameLayout webViewFl = view.findViewById(R.id.webViewFl);
        mWebView = new YuWebView(getContext());
        webViewFl.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        String startUrl = WebPageUtil.getWWW_Path() + "customPageIndex.html" + "?setCustomPage=mine";
        String filePath = FileAccessor.getInstance().convert2AbsFullPath(startUrl);
        startUrl = "file:///" + filePath;
        mWebView.loadUrl(startUrl, null);//加载H5"我的"页面
    }

    @Override
    public void onMessage(Bundle bundle) {

    }

    /**
     * Wall-clock milliseconds at which the current visible stretch began; it stays 0 until
     * onResume first runs.
     */
    private long startTime = 0;

    @Override
    public void onResume() {
        super.onResume();
        // UserPlugin.changeUserAvatar is a static flag shared with UserPlugin. It is cleared after
        // the reload, so each avatar change causes one reload. If the web view does not exist yet,
        // the flag stays set.
        if (UserPlugin.changeUserAvatar && null != mWebView) {
            mWebView.reload();
            UserPlugin.changeUserAvatar = false;
        }
        startTime = System.currentTimeMillis();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing a fragment in a transaction does not call onPause or onResume, so
        // visibility changes have to start and stop the timer here.
        if (hidden) {
            pageStayTime();
        } else {
            startTime = System.currentTimeMillis();
        }
    }

    private void pageStayTime() {
        try {
            // For example, startTime 10,000 and now 25,000 give a stayTime of 15,000 ms.
            long stayTime = System.currentTimeMillis() - startTime;
            // getActivity() can be null after detach; the resulting exception is caught below, and
            // the record is then dropped.
            Statics.pageTime(LoginUserInfo.getUserNo(), pageName, "", pageName, "" + TimeUtil.format(startTime), stayTime, getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The host must be HomeActivity, or this cast throws. The current-fragment check keeps
        // hidden sibling fragments from also recording time when the activity pauses.
        HomeActivity activity = (HomeActivity) getContext();
        if (null != activity && activity.getCurrentFragment() instanceof MineFragment) {
            pageStayTime();
        }
    }
}
