/*
 * Community screen that loads a remote page into a YuWebView created at runtime, with the user's
 * actorno from WebPageUtil appended as a query parameter. onMessage ignores incoming data.
 */
package cn.com.torlario.yuoa.community;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.common.BaseFragment;
import cn.com.torlario.yuoa.utils.LogUtil;
import cn.com.torlario.yuoa.utils.WebPageUtil;

import fox.core.view.YuWebView;

/**
 *  社区页面
 */
public class CommunityFragment extends BaseFragment{

    private YuWebView mWebView;

    @Override
    public void onMessage(Bundle data) {

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_community,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FrameLayout webViewFl = view.findViewById(R.id.webViewFl);
        mWebView = new YuWebView(getContext());
        webViewFl.addView(mWebView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The actorno is read each time the view is created, so a recreated view picks up the
        // current user.
        String s = "https://toolstore.example/ytmpMobile/#/pages/transition?actorno=" + WebPageUtil.getActorno();
        String startUrl = s;
        LogUtil.e("startUrl="+startUrl);
        mWebView.loadUrl(startUrl, null);
    }

    /**
     * Static, so callers can build the community home address without a fragment instance. It uses
     * the same actorno parameter as the start page, but with a different route.
     */
    public static String getCommunityHomeUrl(){
        String url = "https://toolstore.example/ytmpMobile/#/?actorno="+ WebPageUtil.getActorno();
        return url;
    }
}
