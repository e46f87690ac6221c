/*
 * Native menu screen whose five text entries each open a web page in a popup window. onCreateView
 * inflates the layout, finds the views and then attaches this fragment as the click listener.
 * onClick maps the clicked view id to a URL constant and opens a WebViewDialogFragment through
 * BaseFragment.create. Every window shares DEFAULT_WEBID as container id and fragment tag.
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
import fox.core.view.WebViewDialogFragment;

/**
 * 功能描述
 * 主碎片测试封装H5窗口（混合）
 *
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Serves as both the web container id and the FragmentManager tag, so every window opened here
     * shares one tag.
     */
    private final String DEFAULT_WEBID = "id_wvobj12223";
    private TextView mTvWhiteCollar;
    private TextView mTvMoney;
    private TextView mTvFinancial;
    private TextView mTvLoan;
    private TextView mTvBankCard;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, null);
        // Empty hook, kept in the same setup order.
        intData();
        // Must run before initListener, which dereferences these fields; the reverse order would
        // throw NullPointerException.
        initView(view);
        initListener();
        return view;
    }

    private void intData() {
    }

    private void initListener() {
        mTvWhiteCollar.setOnClickListener(this);
        mTvMoney.setOnClickListener(this);
        mTvFinancial.setOnClickListener(this);
        mTvLoan.setOnClickListener(this);
        mTvBankCard.setOnClickListener(this);
    }

    private void initView(View view) {
        mTvWhiteCollar = (TextView) view.findViewById(R.id.tv_white_collar);
        mTvMoney = (TextView) view.findViewById(R.id.tv_money);
        mTvFinancial = (TextView) view.findViewById(R.id.tv_financial);
        mTvLoan = (TextView) view.findViewById(R.id.tv_loan);
        mTvBankCard = (TextView) view.findViewById(R.id.tv_bank_card);
    }

    @Override
    public void onClick(View view) {
        // Branches differ only in the URL constant; null attributes give 0 dp size and null
        // animation type.
        if (view.getId() == R.id.tv_white_collar) {
            //打开窗口

            WebViewDialogFragment webViewDialogFragment = create(Constant.MAIN_FRAGMENT_URL_PERSON, DEFAULT_WEBID, null, null);

            // create returns null when the fragment is not attached, in which case the click does
            // nothing.
            if (webViewDialogFragment != null) {
                // Shown through the activity's FragmentManager, not this fragment's child manager.
                webViewDialogFragment.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }

        } else if (view.getId() == R.id.tv_money) {
            //打开窗口
            WebViewDialogFragment webViewDialogFragment = create(Constant.MAIN_FRAGMENT_URL_MONKEY, DEFAULT_WEBID, null, null);

            // Same null guard as the first branch.
            if (webViewDialogFragment != null) {
                webViewDialogFragment.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }
        } else if (view.getId() == R.id.tv_financial) {
            //打开窗口
            WebViewDialogFragment webViewDialogFragment = create(Constant.MAIN_FRAGMENT_URL_FINANCIAL, DEFAULT_WEBID, null, null);

            // Same null guard as the first branch.
            if (webViewDialogFragment != null) {
                webViewDialogFragment.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }

        } else if (view.getId() == R.id.tv_loan) {
            //打开窗口
            WebViewDialogFragment webViewDialogFragment = create(Constant.MAIN_FRAGMENT_URL_LOAN, DEFAULT_WEBID, null, null);

            // Same null guard as the first branch.
            if (webViewDialogFragment != null) {
                webViewDialogFragment.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }
        } else if (view.getId() == R.id.tv_bank_card) {
            //打开窗口
            WebViewDialogFragment webViewDialogFragment = create(Constant.MAIN_FRAGMENT_URL_CARD, DEFAULT_WEBID, null, null);

            // Same null guard as the first branch.
            if (webViewDialogFragment != null) {
                webViewDialogFragment.show(getActivity().getSupportFragmentManager(), DEFAULT_WEBID);
            }

        }

    }
}
