/*
 * Boots the app under Robolectric and checks in one test that its startup chain ran: the
 * application class and its debug flag, the settings read from client.properties, ARouter's route
 * registration, the launcher intent that opens the splash screen, and the H5 plugins registered
 * with the custom-development module. The plugin calls come after the splash is set up, since
 * plugins are called over an activity. The local HTTP server is started once for the class, before
 * the application is checked.
 */
package fox.app.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import cn.com.torlario.yuoa.SplashActivity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.app.BuildConfig;
import fox.core.cons.GlobalCode;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.testing.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once per class; the gateway check below needs only a loopback address with some
        // port.
        StubServer.start();
    }

    @Test
    public void appStartsThroughItsChainToTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        // the debug flag set on fox.core.util.AppUtils is the one ARouterApplication reads
        assertEquals(BuildConfig.DEBUG, com.obnozo.framework.core.AppUtils.isDebug);

        // ConfigPreference read client.properties, with the gateway pointed at the stand-in server
        assertEquals("10000004", ConfigPreference.getInstance().getString("appId_ebank", ""));
        // Only the scheme and host are compared, so whatever port the server got passes.
        assertTrue(ConfigPreference.getInstance().getString("address_gateway", "").startsWith("http://127.0.0.1:"));

        // ARouter.init registered the route classes: the engine module resolves
        assertNotNull(ModuleRouterManager.engine());

        // the manifest's launcher intent creates the splash screen
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // setup() drives create, start and resume; isShown is true only once the decor view is
        // attached and visible.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.getWindow().getDecorView().isShown());

        // CustomPluginManager registered the app's H5 plugins with the custom-development module (plugins run
        // from a page, over an activity: the splash here)
        INative plugins = (INative) ARouter.getInstance().build("/obnozo_custom_development/DevelopmentNative").navigation();
        List<String> codes = new ArrayList<>();
        // Records only the status of each reply; the ids are fixed and no web view is treated as
        // hidden.
        ICallback callback = new ICallback() {
            @Override
            public void run(String status, String message, Object payload) {
                codes.add(status);
            }

            @Override
            public String getCallbackId() {
                return "test";
            }

            @Override
            public String getWebViewId() {
                return "test";
            }

            @Override
            public boolean isAHideWebView(String webViewId) {
                return false;
            }
        };
        plugins.call("getUserInfo", "{\"nickName\":\"UserPlugin\",\"param\":\"{}\"}", callback);
        plugins.call("getUserInfo", "{\"nickName\":\"NoSuchPlugin\",\"param\":\"{}\"}", callback);
        // No looper is idled between the calls and these checks, so each call must answer
        // synchronously and exactly once: the known nickname with any status but the module error,
        // the unknown one with the module error.
        assertEquals(2, codes.size());
        assertNotEquals(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_MODULE, codes.get(0));
        assertEquals(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_MODULE, codes.get(1));

    }
}
