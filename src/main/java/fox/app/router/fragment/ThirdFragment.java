/*
 * Shows one web page as a tab. onCreateView builds a YuWebView in code, points it at a fixed URL
 * constant, starts loading, and returns the web view itself as the fragment's view.
 */
package fox.app.router.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velraria.nativeui.util.Constant;

import fox.app.R;
import fox.core.view.YuWebView;

public class ThirdFragment extends BaseFragment implements View.OnClickListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new web view is built each time the view is created, so a recreated view loads the
        // page again from the start.
        mYuWebView = new YuWebView(getContext());
        mYuWebView.setmUrl(Constant.THIRD_FRAGMENT_URL);
        mYuWebView.startWeb();
        return mYuWebView;
    }

    private void intData() {

    }

    private void initListener() {

    }

    private void initView(View view) {
        mYuWebView = view.findViewById(R.id.second_webview);
        mYuWebView.setmUrl(Constant.THIRD_FRAGMENT_URL);
        mYuWebView.startWeb();

    }

    @Override
    public void onClick(View v) {

    }
}
