/*
 * Hosts a bottom bar of four text-view tabs that switch which of four child fragments is visible
 * in one container, and registers itself through Platform.getInstance() so other code can switch
 * tabs by index. onCreateView inflates the layout, then initView reuses any fragments the fragment
 * manager already holds under their tags or creates new ones, pre-adds two of them, and after a
 * short delay hides those and shows the first tab. Tab clicks and changeTo both end in
 * showFragment, which hides the current fragment, shows or adds the target, and tells both through
 * onCheckChange. Key events go to whichever fragment is current.
 */
package fox.app.router.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import fox.app.R;
import fox.core.INativeRouterBehavior;
import fox.core.Platform;
import fox.core.util.LogHelper;
import fox.core.view.protocol.ProtocolUtil;

public class TabFragmentContainer extends BaseFragment implements View.OnClickListener, INativeRouterBehavior {
    private FragmentManager mFragmentManager;
    /**
     * The fragment showFragment last made visible. showFragment hides it before each switch, and
     * OnKeyDown forwards to it, so initView sets it before any key event can arrive.
     */
    private BaseFragment mCurrentFragment = null;
    private TextView mTvMain, mTvSecond, mTvThird, mTvMine;
    private MainFragment mMainFragment;
    private SecondFragment mSecondFragment;
    private ThirdFragment mThirdFragment;
    private MineFragment mMineFragment;
    /**
     * These tags are used both when adding fragments and when looking them up again. The add and
     * lookup values must stay identical, or restored fragments will not be found and duplicates
     * will be added.
     */
    private String TAG_MAIN_FRAGMENT = "MAIN_FRAGMENT";
    private String TAG_THIRD_FRAGMENT = "LIFE_FRAGMENT";
    private String TAG_SECOND_FRAGMENT = "ASSISTANT_FRAGMENT";
    private String TAG_MINE_FRAGMENT = "MINE_FRAGMENT";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_container, null);
        initView(view);
        initListener();
        return view;
    }

    private void initListener() {
        mTvMain.setOnClickListener(this);
        mTvSecond.setOnClickListener(this);
        mTvThird.setOnClickListener(this);
        mTvMine.setOnClickListener(this);
    }

    private void initView(View view) {
        // Registers this container so that changeTo and routerTo can be reached through the
        // platform.
        Platform.getInstance().setmINativeRouters(this);
        mTvMain = view.findViewById(R.id.tv_first_pager);
        mTvSecond = view.findViewById(R.id.tv_second_pager);
        mTvThird = view.findViewById(R.id.tv_thired_pager);
        mTvMine = view.findViewById(R.id.tv_mine_pager);

        // This is the manager this fragment belongs to, not its child manager, so the four tags
        // share that manager's namespace.
        mFragmentManager = getFragmentManager();
        // After the host is recreated, the manager may already hold a fragment under this tag.
        // Reusing it keeps a second instance from being stacked in the same container.
        mMainFragment = (MainFragment) mFragmentManager.findFragmentByTag(TAG_MAIN_FRAGMENT);
        if (mMainFragment == null) {
            mMainFragment = new MainFragment();
        }
        mSecondFragment = (SecondFragment) mFragmentManager.findFragmentByTag(TAG_SECOND_FRAGMENT);
        if (mSecondFragment == null) {
            mSecondFragment = new SecondFragment();
        }
        mThirdFragment = (ThirdFragment) mFragmentManager.findFragmentByTag(TAG_THIRD_FRAGMENT);
        if (mThirdFragment == null) {
            mThirdFragment = new ThirdFragment();
        }
        mMineFragment = (MineFragment) mFragmentManager.findFragmentByTag(TAG_MINE_FRAGMENT);
        if (mMineFragment == null) {
            mMineFragment = new MineFragment();
        }
        // The second fragment is preset as current so the delayed showFragment hides it first. The
        // third fragment is hidden separately inside the runnable.
        mCurrentFragment = mSecondFragment;
        // The isAdded guard avoids adding the same instance twice, which a FragmentManager rejects
        // with an IllegalStateException.
        if (!mThirdFragment.isAdded()) {
            mFragmentManager.beginTransaction().add(R.id.fl_container, mThirdFragment, TAG_THIRD_FRAGMENT).commit();
        }
        if (!mSecondFragment.isAdded()) {
            mFragmentManager.beginTransaction().add(R.id.fl_container, mSecondFragment, TAG_SECOND_FRAGMENT).commit();
        }
        LogHelper.info(TabFragmentContainer.class, "    show main fragment tow cache4");

        // commit() only schedules these transactions, so the hides and the first show are posted
        // 100 ms later on the view's queue. The main fragment is not pre-added, so showFragment
        // adds it at that point. The mine fragment is hidden only if it was restored as already
        // added.
        mTvMain.postDelayed(new Runnable() {
            @Override
            public void run() {
                mFragmentManager.beginTransaction().hide(mThirdFragment).commit();
                if (mMineFragment.isAdded()) {
                    mFragmentManager.beginTransaction().hide(mMineFragment).commit();
                }
                showFragment(TAG_MAIN_FRAGMENT);
            }
        }, 100);
    }


    /**
     * Removes the translucent-navigation flag from the host activity's window. This needs the
     * fragment to be attached to an activity.
     */
    public void clearNavigationFlag() {
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * Each branch colours the tapped tab yellow and the other three black, sets a checked top icon
     * on the tapped tab and unchecked icons on the rest, then shows the matching fragment. A view
     * id that matches no branch changes nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_first_pager) {
            mTvMain.setTextColor(getResources().getColor(R.color.bar_yellow_color));
            mTvSecond.setTextColor(getResources().getColor(R.color.bar_black_color));
            mTvThird.setTextColor(getResources().getColor(R.color.bar_black_color));
            mTvMine.setTextColor(getResources().getColor(R.color.bar_black_color));
            mTvMain.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(Platform.getInstance().getApplicationContext(), R.drawable.icon_home_checked), null, null);
            mTvSecond.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(Platform.getInstance().getApplicationContext(), R.drawable.icon_second_unchecked), null, null);
            mTvThird.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(Platform.getInstance().getApplicationContext(), R.drawable.icon_life_unchedk), null, null);
            mTvMine.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(Platform.getInstance().getApplicationContext(), R.drawable.icon_mine_unchecked), null, null);
            showFragment(TAG_MAIN_FRAGMENT);
        } else if (v.getId() == R.id.tv_second_pager) {
            mTvMain.setTextColor(getResources().getColor(R.color.bar_black_color));
            mTvSecond.setTextColor(getResources().getColor(R.color.bar_yellow_color));
            mTvThird.setTextColor(getResources().getColor(R.color.bar_black_color));
            mTvMine.setTextColor(getResources().getColor(R.color.bar_black_color));
            mTvMain.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(Platform.getInstance().getApplicationContext(), R.drawable.icon_home_unchecked), null, null);
            mTvSecond.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(Platform.getInstance().getApplicationContext(), R.drawable.icon_second_checked), null, null);
            mTvThird.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(Platform.getInstance().getApplicationContext(), R.drawable.icon_life_unchedk), null, null);
            mTvMine.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(Platform.getInstance().getApplicationContext(), R.drawable.icon_mine_unchecked), null, null);
            showFragment(TAG_SECOND_FRAGMENT);
        } else if (v.getId() == R.id.tv_thired_pager) {
            mTvMain.setTextColor(getResources().getColor(R.color.bar_black_color));
            mTvSecond.setTextColor(getResources().getColor(R.color.bar_black_color));
            mTvThird.setTextColor(getResources().getColor(R.color.bar_yellow_color));
            mTvMine.setTextColor(getResources().getColor(R.color.bar_black_color));
            mTvMain.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(Platform.getInstance().getApplicationContext(), R.drawable.icon_home_unchecked), null, null);
            mTvSecond.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(Platform.getInstance().getApplicationContext(), R.drawable.icon_second_unchecked), null, null);
            mTvThird.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(Platform.getInstance().getApplicationContext(), R.drawable.icon_life_checked), null, null);
            mTvMine.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(Platform.getInstance().getApplicationContext(), R.drawable.icon_mine_unchecked), null, null);
            showFragment(TAG_THIRD_FRAGMENT);
        } else if (v.getId() == R.id.tv_mine_pager) {
            mTvMain.setTextColor(getResources().getColor(R.color.bar_black_color));
            mTvSecond.setTextColor(getResources().getColor(R.color.bar_black_color));
            mTvThird.setTextColor(getResources().getColor(R.color.bar_black_color));
            mTvMine.setTextColor(getResources().getColor(R.color.bar_yellow_color));
            mTvMain.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(Platform.getInstance().getApplicationContext(), R.drawable.icon_home_unchecked), null, null);
            mTvSecond.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(Platform.getInstance().getApplicationContext(), R.drawable.icon_second_unchecked), null, null);
            mTvThird.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(Platform.getInstance().getApplicationContext(), R.drawable.icon_life_unchedk), null, null);
            mTvMine.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(Platform.getInstance().getApplicationContext(), R.drawable.icon_mine_checked), null, null);
            showFragment(TAG_MINE_FRAGMENT);
        }
    }

    /**
     * Example: if main is current and second is tapped, main is hidden and gets
     * onCheckChange(false). The second fragment is then found by its tag, since initView added it,
     * so it is shown and gets onCheckChange(true). On the first visit to the mine tab, the lookup
     * returns null, so the prebuilt instance is added under its tag. Passing the current tag hides
     * and re-shows the same fragment, sending false and then true.
     */
    private void showFragment(String tag) {
        if (mCurrentFragment != null) {
            mFragmentManager.beginTransaction().hide(mCurrentFragment).commit();
            mCurrentFragment.onCheckChange(false);
        }

        mCurrentFragment = (BaseFragment) mFragmentManager.findFragmentByTag(tag);
        if (mCurrentFragment == null) {
            if (tag.equalsIgnoreCase(TAG_MAIN_FRAGMENT)) {
                mCurrentFragment = mMainFragment;
            } else if (tag.equalsIgnoreCase(TAG_SECOND_FRAGMENT)) {
                mCurrentFragment = mSecondFragment;
            } else if (tag.equalsIgnoreCase(TAG_THIRD_FRAGMENT)) {
                mCurrentFragment = mThirdFragment;
            } else if (tag.equalsIgnoreCase(TAG_MINE_FRAGMENT)) {
                mCurrentFragment = mMineFragment;
            }
            mFragmentManager.beginTransaction().add(R.id.fl_container, mCurrentFragment, tag).commit();
        } else {
            mFragmentManager.beginTransaction().show(mCurrentFragment).commit();
        }
        mCurrentFragment.onCheckChange(true);
    }

    /**
     * Returns whatever the current fragment's own OnKeyDown returns.
     */
    @Override
    public boolean OnKeyDown(int keyCode, KeyEvent event) {
        return mCurrentFragment.OnKeyDown(keyCode, event);
    }

    /**
     * The route is ignored and true is returned every time.
     */
    @Override
    public boolean routerTo(String route) {
        return true;
    }

    /**
     * Indexes 0 to 3 map to the four tabs. performClick sends the switch through onClick, so
     * highlight and fragment change stay together. Any other index does nothing but still returns
     * true. The click is posted to the UI thread because it touches views, so it can run after
     * this method has returned.
     */
    @Override
    public boolean changeTo(int tabIndex) {
        LogHelper.info(TabFragmentContainer.class, "  changeTo  " + tabIndex);
        Platform.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (tabIndex == 0) {
                    mTvMain.performClick();
                } else if (tabIndex == 1) {
                    mTvSecond.performClick();
                } else if (tabIndex == 2) {
                    mTvThird.performClick();
                } else if (tabIndex == 3) {
                    mTvMine.performClick();
                }
            }
        });
        return true;
    }

    /**
     * Passes this fragment to ProtocolUtil.initDialog.
     */
    public void showProtocol() {
        ProtocolUtil.initDialog(this);
    }

}
