/*
 * Hosts the main screen as two fragments: a splash fragment laid over a web-view fragment that
 * shows the configured start page. initView reads the start URL from ConfigPreference, records
 * whether the local file behind it exists and when it was last modified, then commits both
 * fragments. If the file already existed, the web view starts at once; otherwise loading waits
 * until the splash finishes. When the splash finishes, its listener compares the file with the
 * recorded state, starts the upgrade check, and shows the guide, or the advertising when the guide
 * call returns false. Key presses reach the web fragment first, and debug builds add a shake
 * handler and test buttons.
 */
package fox.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.com.torlario.yuoa.SplashActivity;

import com.google.gson.reflect.TypeToken;
import com.obnozo.framework.facade.IPackageUpgrade;
import com.torlario.upgrade.web.ResourceVersionManager;

import fox.app.checkroot.CheckRootManager;
import fox.app.startup.splash.SplashFragment;
import fox.app.test.ShakeUtils;
import fox.core.Platform;
import fox.core.base.BaseActivity;
import fox.core.file.FileAccessor;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.util.json.GsonHelper;
import fox.core.view.WebViewFragment;
import fox.core.view.YuWebView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity {
    /**
     * Key handling always goes to whichever instance this field holds, and in debug builds the
     * shake callback can reassign it.
     */
    private WebViewFragment mWebViewFragment;
    private SplashFragment mSplashFragment;
    private YuWebView mYuWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CheckRootManager.checkDeviceRooted();
        initView();

        if (BuildConfig.DEBUG) {
            // The callback stores the WebViewFragment it receives, so later back-key handling goes
            // to that fragment instead of the one created in initView.
            ShakeUtils.init(this, webViewFragment -> { mWebViewFragment = webViewFragment; });
        }
    }

    private void initView() {
        mYuWebView = new YuWebView(this);
        mWebViewFragment = new WebViewFragment();
        mWebViewFragment.setWebView(mYuWebView);

        // An empty string is used when no start URL is configured; FileAccessor turns it into an
        // absolute path so the local file can be checked.
        String startUrl = ConfigPreference.getInstance().getString("web_startUrl", "");
        File file = new File(FileAccessor.getInstance().convert2AbsFullPath(startUrl));
        // Both values are taken before the splash runs, and the finish listener compares against
        // them; for example, a recorded time of 1000 that reads 2000 after the splash leads to a
        // reload.
        boolean fileExists = file.exists();
        long lastModified = file.lastModified();

        // This only sets the URL; loading begins with startWeb, either right below or in the
        // splash listener.
        mYuWebView.setmUrl(startUrl);

        mSplashFragment = new SplashFragment();
        mSplashFragment.setWebViewFragment(mWebViewFragment);
        mSplashFragment.setFragmentFinishListener(() -> {

            // The same path is resolved again after the splash, so the check sees any file written
            // while the splash was showing.
            File fileLocal = new File(FileAccessor.getInstance().convert2AbsFullPath(startUrl));
            // If the file was missing at creation, the web view has not started yet, so it starts
            // here; if the file was present, it has already started, so it is reloaded only when
            // the modification time differs.
            if (!fileExists) {
                mYuWebView.startWeb();
            } else {
                if (lastModified != fileLocal.lastModified()) {
                    mWebViewFragment.reloadWeb();
                }
            }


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

        });

        // Each call commits its own transaction, which replaces whatever its container holds; the
        // splash goes in first, then the web fragment.
        addSplashFragment();
        addWebViewFragment();

        // When a local file is present, loading starts at once behind the splash instead of
        // waiting for the listener.
        if (fileExists) {
            mYuWebView.startWeb();
        }

        if (BuildConfig.DEBUG) {
            test();
        }

    }

    private void addSplashFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();

        fragmentTransaction.replace(R.id.splashContainer, mSplashFragment);
        fragmentTransaction.commit();
    }

    private void addWebViewFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.replace(R.id.webViewContainer, mWebViewFragment);

        fragmentTransaction.commit();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Platform.getInstance().cleanExtensionRegistry();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the web fragment consumes the key, it is reported through postBackEvent and the
        // activity's default key handling is skipped.
        boolean consume = mWebViewFragment.onKeyDownChild(keyCode, event);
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
        // Passing zero for both animations turns off the transition for every activity started
        // through this method.
        overridePendingTransition(0, 0);
    }

    private void test() {

        // This debug-only step lays a vertical list of buttons over the workbench container, one
        // button for each key in the local resource versions JSON.
        FrameLayout frameLayout = findViewById(R.id.workbench);


        LinearLayout linearLayout = new LinearLayout(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        linearLayout.setLayoutParams(params);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        frameLayout.addView(linearLayout);

        String versions = ResourceVersionManager.readLocalVersions();

        HashMap<String, String> versionJsonObject = GsonHelper.toJsonObject(versions, new TypeToken<HashMap<String, String>>() {}.getType());

        // The parse result may be null, and then no buttons are added; each button shows its key,
        // but every button opens SplashActivity whatever its entry.
        if (versionJsonObject != null) {
            for (Map.Entry<String, String> entry : versionJsonObject.entrySet()) {
                Button button = new Button(this);

                LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                button.setLayoutParams(buttonParam);

                button.setText(entry.getKey());

                button.setOnClickListener(v -> startActivity(new Intent(this, SplashActivity.class)));

                linearLayout.addView(button);

            }
        }

    }


}
