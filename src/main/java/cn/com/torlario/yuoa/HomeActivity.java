/*
 * The main tabbed screen. onCreate sets up the status bar and builds four tab fragments behind a
 * bottom bar. It also starts the ad and questionnaire fetch, the fingerprint prompt, the to-do
 * badge count, login statistics and the update check. Tab clicks go to switchFragment, which adds
 * each fragment on first use, hides the previous one and forwards the tab arguments through
 * onMessage. Tab 2 opens the community web page instead. Push messages are fetched at once when
 * there is no ad or questionnaire, otherwise on later resumes. Back must be pressed twice within
 * 1.5 s to exit.
 */
package cn.com.torlario.yuoa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.com.torlario.yuoa.adv.AdvActivity;
import cn.com.torlario.yuoa.adv.AdvUtil;
import cn.com.torlario.yuoa.applet.AppletFragment;
import cn.com.torlario.yuoa.common.BaseFragment;
import cn.com.torlario.yuoa.common.MineFragment;
import cn.com.torlario.yuoa.common.MyBaseActivity;
import cn.com.torlario.yuoa.community.CommunityFragment;
import cn.com.torlario.yuoa.login.LoginHelper;
import cn.com.torlario.yuoa.login.LoginUserInfo;
import cn.com.torlario.yuoa.punch.utils.BdMapUtil;
import cn.com.torlario.yuoa.statistics.Statics;
import cn.com.torlario.yuoa.todo.TimeUtil;
import cn.com.torlario.yuoa.todo.ToDoFragmnet;
import cn.com.torlario.yuoa.todo.ToDoUtil;
import cn.com.torlario.yuoa.utils.AppUpdateUtil;
import cn.com.torlario.yuoa.utils.FingerprintUtil;
import cn.com.torlario.yuoa.utils.GtPushUtil;
import cn.com.torlario.yuoa.utils.StatusBarUtils;
import cn.com.torlario.yuoa.utils.WebPageUtil;
import cn.com.torlario.yuoa.view.BottomTabBar;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends MyBaseActivity {
    private final static String TAG = HomeActivity.class.getSimpleName();

    private List<BaseFragment> fragments = new ArrayList<>();

    private BottomTabBar bottomTabBar;

    private Fragment currentFragment = null;

    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before super.onCreate, which is where saved fragments would be restored from
        // this bundle alongside the new ones built in initView.
        if (savedInstanceState != null) {
            //解决fragment重叠问题
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        StatusBarUtils.setTransparentForWindow(this);
        StatusBarUtils.setDarkMode(HomeActivity.this);
        mContext = this;

        initView();
        checkFingerprint();
        getUserToDoNum(this);
        String loginTime = TimeUtil.format(System.currentTimeMillis());
        // Records the login with the current formatted time; onDestroy sends the matching record
        // with the time in the other slot.
        Statics.appLogin(LoginUserInfo.getUserNo(),"",loginTime,0,3);

        AppUpdateUtil.INSTANCE.check();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void initView() {
        getAdvData();

        bottomTabBar = (BottomTabBar) findViewById(R.id.bottomTabBar);
        // The clicked index is used directly as a position in fragments, so the add order below
        // must match the bar's tab order.
        bottomTabBar.setOnTabBarClickListener((index) -> {

            if (index == 2) {
                openCommunityPage();
            }else {
                Bundle args = new Bundle();
                args.putInt("tabIndex", index);
                switchFragment(index, args);
            }
        });

        // List order gives indices 0 to-do, 1 applet, 2 community, 3 mine.
        fragments.add(new ToDoFragmnet(bottomTabBar));

        fragments.add(new AppletFragment());

        fragments.add(new CommunityFragment());

        fragments.add(new MineFragment());

        // Starts on tab 1, the AppletFragment in the order above.
        bottomTabBar.switchTab(1);

        LoginHelper.getUserInfo(this);

        BdMapUtil.init(getApplicationContext());
    }

    /**
     * On the first visit, the fragment is added to empty_view, tagged with its class name, after
     * the current one is hidden. Later visits only swap hide and show. Either way, the same args
     * reach the fragment through setArguments and onMessage.
     */
    private void switchFragment(int tabIndex, Bundle args) {
        final Fragment frag = fragments.get(tabIndex);
        frag.setArguments(args);

        FragmentTransaction ts = getSupportFragmentManager().beginTransaction();

        if (!frag.isAdded()) {
            if (currentFragment != null) {
                ts.hide(currentFragment);
            }
            ts.add(R.id.empty_view, frag, frag.getClass().getName());
        } else {
            // The fragment can only already be added if an earlier switch set currentFragment. If
            // the same tab is clicked again, hide then show leaves it visible.
            ts.hide(currentFragment).show(frag);
        }
        currentFragment = frag;
        ts.commit();

        // The cast holds because fragments only contains BaseFragment objects.
        BaseFragment baseFragment = (BaseFragment) currentFragment;
        baseFragment.onMessage(args);

    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    //退出相关
    private static boolean isExit = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back never reaches the default handling. exit decides whether to finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The first press sets the static isExit flag and shows a hint. Only a press before the reset
     * finishes the activity. Example: presses at 0 s and 1.0 s exit, but presses at 0 s and 2.0 s
     * just show the hint twice.
     */
    private void exit() {
        if (!isExit) {
            isExit = true;
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            new Handler(Looper.myLooper()).postDelayed(() -> {
                isExit = false;
            }, 1500);
        } else {
            this.finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending push messages and logs the logout with the time in the first time slot.
        GtPushUtil.clearPushMsg(HomeActivity.this);
        String logoutTime = TimeUtil.format(System.currentTimeMillis());
        Statics.appLogin(LoginUserInfo.getUserNo(),logoutTime,"",0,4,getApplicationContext());
    }

    /**
     * 指纹登录
     */
    private void checkFingerprint() {
        if (LoginHelper.showFingerprintTips) {
            FingerprintUtil fingerprintUtil = new FingerprintUtil();
            fingerprintUtil.showFingerprintDialog(this);
        }
    }

    /**
     * 获取我的待办数量
     */
    private void getUserToDoNum(Context context) {
        // The callback may run after the activity is gone, so it checks the bar before updating
        // the badge.
        ToDoUtil.getUserToDoNum((totalNum) -> {
            if (bottomTabBar != null) {
                bottomTabBar.setUnReadToDoCount(totalNum);
            }
        });
    }

    private void getAdvData() {
        try {
            // Ads take priority and open AdvActivity with no transition. Otherwise the first
            // questionnaire URL is opened. Either case sets hasAdv and defers the push fetch to
            // onResume. When both lists are empty, push messages are fetched right away. The catch
            // only covers exceptions thrown while getAdvData itself runs.
            AdvUtil.getAdvData((adversList -> {
                if ((adversList.size() > 0)) {
                    startActivity(new Intent(HomeActivity.this, AdvActivity.class));
                    overridePendingTransition(0, 0);
                } else if (AdvUtil.ques.size() > 0) {
                    WebPageUtil.openWebPage(this, AdvUtil.ques.get(0).getQUESURL());
                }
                if (adversList.size() > 0 || AdvUtil.ques.size() > 0) {//问卷或广告过程中不获取推送消息
                    hasAdv = true;
                } else {
                    GtPushUtil.getPushMsg(HomeActivity.this);
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    boolean hasAdv = false;

    @Override
    protected void onResume() {
        super.onResume();
        // hasAdv is never cleared, so once set, every later resume fetches push messages again.
        if (hasAdv) {
            GtPushUtil.getPushMsg(HomeActivity.this);
        }
    }

    private void openCommunityPage() {
        String url = CommunityFragment.getCommunityHomeUrl();
        WebPageUtil.openWebPage(this, url, true, true);
    }
}
