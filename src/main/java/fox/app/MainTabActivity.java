/*
 * Runs the same splash-then-content startup as MainActivity, but the main content is a tab
 * fragment container instead of a single web view. initView logs the configured start URL, creates
 * the splash and the container, and commits them to splashContainer and mainFragmentContainer.
 * When the splash finishes, its listener starts the upgrade check, shows the guide or else the
 * advertising, then tells the container to show its protocol and clear its navigation flag. Key
 * presses reach the container first.
 */
package fox.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obnozo.framework.facade.IPackageUpgrade;

import fox.app.checkroot.CheckRootManager;
import fox.app.router.fragment.TabFragmentContainer;
import fox.app.startup.splash.SplashFragment;
import fox.app.test.ShakeUtils;
import fox.core.Platform;
import fox.core.base.BaseActivity;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.util.LogHelper;

public class MainTabActivity extends BaseActivity {

    private TabFragmentContainer mMainFragmentContainer;
    private SplashFragment mSplashFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CheckRootManager.checkDeviceRooted();
        initView();

        if (BuildConfig.DEBUG) {
            // The callback is null here, so nothing in this activity changes when the shake
            // handler fires.
            ShakeUtils.init(this, null);
        }


    }

    private void initView() {

        String startUrl = ConfigPreference.getInstance().getString("web_startUrl", "");
        LogHelper.info(MainTabActivity.class, "   start url " + startUrl);

        // Both fragments are created before either is committed, because the splash listener uses
        // mMainFragmentContainer, which must already be assigned when the splash finishes.
        initSplashFragment();
        initMainFragmentContainer();

        addSplashFragment();
        addMainFragmentContainer();

    }

    private void initSplashFragment() {
        mSplashFragment = new SplashFragment();

        mSplashFragment.setFragmentFinishListener(() -> {
            // upgrade may return null, and then the upgrade check is skipped.
            IPackageUpgrade allPackageUpgrade = ModuleRouterManager.upgrade();
            if (allPackageUpgrade != null) {
                allPackageUpgrade.startUpgradeCheck();
            }

            ModuleRouterManager.advertisingInit(this);
            // Advertising is shown in the workbench container only when guide returns false.
            boolean flag = ModuleRouterManager.guide(getSupportFragmentManager(), R.id.workbench);
            if (!flag) {
                ModuleRouterManager.advertising(getSupportFragmentManager(), R.id.workbench);
            }

            // These container calls run after the guide or advertising has been sent to the
            // workbench container.
            mMainFragmentContainer.showProtocol();
            mMainFragmentContainer.clearNavigationFlag();

        });

    }

    private void initMainFragmentContainer() {
        mMainFragmentContainer = new TabFragmentContainer();
    }


    private void addSplashFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        fragmentTransaction.replace(R.id.splashContainer, mSplashFragment);
        fragmentTransaction.commit();
    }

    private void addMainFragmentContainer() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.mainFragmentContainer, mMainFragmentContainer);

        fragmentTransaction.commit();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Platform.getInstance().cleanExtensionRegistry();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The container decides whether the key is consumed; consumed keys are reported through
        // postBackEvent and bypass the activity's default handling.
        boolean consume = mMainFragmentContainer.OnKeyDown(keyCode, event);
        if (consume) {
            postBackEvent(keyCode);
            return true;
        }

        return super.onKeyDown(keyCode, event);

    }

    //设置activity切入切出动画
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Zero animations turn off the transition for every activity started through this method.
        overridePendingTransition(0, 0);
    }

}
