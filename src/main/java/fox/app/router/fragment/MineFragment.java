/*
 * "Mine" screen with five text entries: four open web pages in popup windows and one shows the
 * status bar. Setup mirrors MainFragment: inflate, find views, then attach this fragment as click
 * listener. Windows are built by BaseFragment.create with no size or animation and are shown
 * through the activity's FragmentManager. All four windows use DEFAULT_WEBID.
 */
package fox.app.router.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velraria.nativeui.util.Constant;

import fox.app.R;
import fox.core.util.LogHelper;
import fox.core.util.StatusBarUtil;
import fox.core.view.WebViewDialogFragment;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Differs from MainFragment's id; used as container id and fragment tag for all four windows.
     */
    private final String DEFAULT_WEBID = "id_wvobj12345";
    private TextView mTvAccount;
    private TextView mTvFinancial;
    private TextView mTvTransfer;
    private TextView mTvIncome;
    private TextView mTvStatusbar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_mine, null);
        // Views must be found before initListener dereferences them.
        initView(view);
        initListener();
        return view;
    }

    private void initView(View view) {
        mTvAccount = (TextView) view.findViewById(R.id.tv_account_preview);
        mTvFinancial = (TextView) view.findViewById(R.id.tv_financial_products);
        mTvTransfer = (TextView) view.findViewById(R.id.tv_transfer_accounts);
        mTvIncome = (TextView) view.findViewById(R.id.tv_income_out_detail);
        mTvStatusbar = (TextView) view.findViewById(R.id.tv_test_statusbar);
    }

    private void initListener() {
        mTvAccount.setOnClickListener(this);
        mTvFinancial.setOnClickListener(this);
        mTvTransfer.setOnClickListener(this);
        mTvIncome.setOnClickListener(this);
        mTvStatusbar.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_account_preview) {
            // Null attributes and animation, so width and height are 0 dp after conversion.
            WebViewDialogFragment webViewDialogFragment = create(Constant.MINE_ACCOUNT_PREVIEW, DEFAULT_WEBID, null, null);

            // Null means the fragment was not attached; the click is then ignored.
            if (webViewDialogFragment != null) {
                webViewDialogFragment.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }
        } else if (view.getId() == R.id.tv_financial_products) {
            WebViewDialogFragment webViewDialogFragment = create(Constant.MINE_FINANCIAL_PRODUCTS, DEFAULT_WEBID, null, null);

            // Same null guard as above.
            if (webViewDialogFragment != null) {
                webViewDialogFragment.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }
        } else if (view.getId() == R.id.tv_transfer_accounts) {
            WebViewDialogFragment webViewDialogFragment = create(Constant.MINE_TRANSFER_ACCOUNTS, DEFAULT_WEBID, null, null);

            // Same null guard as above.
            if (webViewDialogFragment != null) {
                webViewDialogFragment.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }
        } else if (view.getId() == R.id.tv_income_out_detail) {
            WebViewDialogFragment webViewDialogFragment = create(Constant.MINE_INCOME_DETAIL, DEFAULT_WEBID, null, null);

            // Same null guard as above.
            if (webViewDialogFragment != null) {
                webViewDialogFragment.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }
        }else if (view.getId() == R.id.tv_test_statusbar) {
            // This entry opens no window; it only calls StatusBarUtil with true and logs.
            StatusBarUtil.showStatusBar(getActivity(), true);
            LogHelper.info(MineFragment.class," statusBar show true");
        }

    }
}
