/*
 * Drives IPackageUpgrade, looked up through ModuleRouterManager.upgrade, against a local
 * StubServer whose gateway reply each test sets by posting JSON to stub/gateway/state. Every
 * listener callback appends a tagged string to the shared events list. await pumps the main looper
 * until the expected event shows up, so background work and posted callbacks finish before the
 * assertions. The tests cover optional and forced app offers with the install intent, the Platform
 * checkVersion answer, an offline web-package download and its switch on the next start, an md5
 * mismatch, an HTTP error and a reply with a broken package list.
 */
package com.torlario.upgrade.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obnozo.framework.facade.IPackageDownloadListener;
import com.obnozo.framework.facade.IPackageUpgrade;
import com.obnozo.framework.facade.IPackageUpgradeListener;
import com.torlario.upgrade.web.ResourceUpgradeManager;
import com.torlario.upgrade.web.ResourceVersionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.com.torlario.yuoa.common.MyBaseActivity;
import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.interfaces.ModuleRouterManager;
import fox.core.preference.ConfigPreference;
import fox.core.proxy.proxycall.YUModuleManager;
import fox.testing.RecordingCallback;
import fox.testing.StubServer;

/**
 * App and web-package upgrade through the routed /obnozo_upgrade/AllPackageUpgrade against the gateway stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AllPackageUpgradeTest {

    /**
     * Synchronized because listener callbacks may arrive on other threads while await polls from
     * the test thread. Tests clear it before each phase, so index 0 holds that phase's first
     * event.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private String base;
    private Activity top;
    private IPackageUpgrade upgrade;

    @Before
    public void setUp() throws Exception {
        // Order matters here. The gateway property must be set before ConfigPreference.init reads
        // it, Platform must be initialised before an activity is registered, and ARouter must be
        // initialised before the routed upgrade module is looked up.
        base = StubServer.start();
        // the app talks to this sandbox's server (another sandbox in the same JVM may have pointed it at its own)
        System.setProperty("config.address_gateway", base + "yump-mgw/");
        Application app = RuntimeEnvironment.getApplication();
        Platform.getInstance().init(app, app);
        ConfigPreference.getInstance().init();
        // This activity is registered with Platform, and the install intent started after an APK
        // download is read from its shadow.
        top = Robolectric.buildActivity(MyBaseActivity.class).setup().get();
        Platform.getInstance().registerActivity(top);
        ARouter.init(app);
        upgrade = ModuleRouterManager.upgrade();
        // Resets the gateway to an empty reply so that state posted by an earlier test does not
        // carry over.
        gateway("{\"release\":null,\"packages\":[],\"offlineReply\":null}");
    }

    @After
    public void tearDown() {
        Platform.getInstance().unRegisterActivity(top);
    }

    @Test
    public void apkOfferIsOptionalOrForcedAndDownloadsToTheInstallIntent() throws Exception {
        // A release with upgradeFlag 2 arrives through onSelectUpload, and one with flag 1 through
        // onForceUpload. Both carry the gateway's files/yuoa.apk address.
        gateway("{\"release\":{\"versionName\":\"9.0.0\",\"versionCode\":99,\"upgradeFlag\":\"2\"}}");
        upgrade.startUpgradeCheck(listener());
        await(() -> !events.isEmpty());
        String url = base + "yump-mgw/files/yuoa.apk";
        assertEquals("select:" + url, events.get(0));

        events.clear();
        gateway("{\"release\":{\"versionName\":\"9.0.0\",\"versionCode\":99,\"upgradeFlag\":\"1\"}}");
        upgrade.startUpgradeCheck(listener());
        await(() -> !events.isEmpty());
        assertEquals("force:" + url, events.get(0));

        events.clear();
        // onStart comes first and onAllFinish last. By then the APK is in apps/obnozo.apk under
        // the external files directory, and an ACTION_VIEW intent through the share FileProvider
        // has been started.
        upgrade.startDownloadApk(url, download());
        await(() -> events.contains("allFinish"));
        assertEquals("start", events.get(0));
        Intent install = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("fox.app.yuoa.share.fileProvider", install.getData().getAuthority());
        File apk = new File(FileAccessor.getInstance().getFileExternal(), "apps/obnozo.apk");
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("APK stand-in"));
    }

    @Test
    public void platformCheckVersionAnswersThePageWithTheCheck() throws Exception {
        RecordingCallback none = new RecordingCallback();
        // With the empty gateway reply from setUp, checkVersion answers status 0 with payload 200.
        // Once a release is offered, the payload becomes the APK address instead.
        YUModuleManager.getInstance().callNativeModule("Platform", "checkVersion", "", none);
        assertEquals("200", none.await("0").payload);

        gateway("{\"release\":{\"versionName\":\"9.0.0\",\"versionCode\":99,\"upgradeFlag\":\"2\"}}");
        RecordingCallback offer = new RecordingCallback();
        YUModuleManager.getInstance().callNativeModule("Platform", "checkVersion", "", offer);
        assertEquals(base + "yump-mgw/files/yuoa.apk", offer.await("0").payload);
    }

    @Test
    public void offlinePackageIsDownloadedCheckedAndSwitchedInOnNextStart() throws Exception {
        // upgradeFlag 1 on a package produces onOfflineForceUpload with a JSON array of packages.
        // That string is passed back unchanged to startDownloadOfflinePackage.
        gateway("{\"package\":{\"moduleNm\":\"oa-app\",\"offId\":2,\"upgradeFlag\":\"1\",\"files\":{\"index.html\":\"v2\"}}}");
        upgrade.startUpgradeCheck(listener());
        await(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("offlineForce:"));
        String list = events.get(0).substring("offlineForce:".length());
        assertEquals("oa-app", new JSONArray(list).getJSONObject(0).getString("moduleNm"));

        events.clear();
        upgrade.startDownloadOfflinePackage(list, download());
        await(() -> events.contains("allFinish"));
        File www = new File(FileAccessor.getInstance().convert2AbsFullPath(FileAccessor.getInstance().getRelWwwDir()));
        // The download only stages the package: the module directory under www does not exist
        // until useNewVersionIfNeed runs.
        assertFalse(new File(www, "oa-app").exists());

        // UpgradeApplication.onCreate on the next start
        ResourceUpgradeManager.useNewVersionIfNeed();
        // After the switch, index.html holds the served content and the local versions record
        // oa-app at offId 2.
        assertEquals("v2", new String(Files.readAllBytes(new File(www, "oa-app/index.html").toPath()), StandardCharsets.UTF_8));
        assertEquals("2", new JSONObject(ResourceVersionManager.readLocalVersions()).getString("oa-app"));

        // the gateway now sees version 2: nothing more to do
        events.clear();
        // Once version 2 is recorded, the same gateway state yields no offer, and the check ends
        // with finish:200.
        upgrade.startUpgradeCheck(listener());
        await(() -> !events.isEmpty());
        assertEquals("finish:200", events.get(0));
    }

    @Test
    public void md5MismatchReportsAnErrorAndKeepsTheOldVersion() throws Exception {
        // upgradeFlag 2 makes the offer arrive as offlineSelect, and that prefix is stripped to
        // get the list.
        gateway("{\"package\":{\"moduleNm\":\"oa-mail\",\"offId\":3,\"upgradeFlag\":\"2\",\"md5\":\"00000000000000000000000000000000\",\"files\":{\"index.html\":\"v3\"}}}");
        upgrade.startUpgradeCheck(listener());
        await(() -> !events.isEmpty());
        String list = events.get(0).substring("offlineSelect:".length());

        events.clear();
        upgrade.startDownloadOfflinePackage(list, download());
        // A failed md5 check fires onError and never onAllFinish. After the switch step, neither
        // the module directory nor an oa-mail_3 directory named from module and offId exists.
        await(() -> events.contains("error"));
        ResourceUpgradeManager.useNewVersionIfNeed();
        File www = new File(FileAccessor.getInstance().convert2AbsFullPath(FileAccessor.getInstance().getRelWwwDir()));
        assertFalse(new File(www, "oa-mail").exists());
        assertFalse(new File(www, "oa-mail_3").exists());
        assertFalse(events.contains("allFinish"));
    }

    @Test
    public void anHttpErrorEndsTheCheckWithItsStatusCode() {
        // A gateway path the server does not serve ends the check with finish:404 and no other
        // event. The finally block restores the address and reloads config so that later tests see
        // the working gateway.
        System.setProperty("config.address_gateway", base + "nowhere/");
        ConfigPreference.getInstance().init();
        try {
            upgrade.startUpgradeCheck(listener());
            await(() -> !events.isEmpty());
            assertEquals(Collections.singletonList("finish:404"), events);
        } finally {
            System.setProperty("config.address_gateway", base + "yump-mgw/");
            ConfigPreference.getInstance().init();
        }
    }

    @Test
    public void aReplyWithABrokenPackageListStillEndsTheCheck() throws Exception {
        // A data array holding null must not abort the check: the check still ends with exactly
        // finish:200.
        gateway("{\"offlineReply\":{\"code\":\"0\",\"data\":[null]}}");
        upgrade.startUpgradeCheck(listener());
        await(() -> !events.isEmpty());
        assertEquals(Collections.singletonList("finish:200"), events);
    }

    /**
     * Each callback only records a prefix and its argument, and tests match or strip that prefix.
     */
    private IPackageUpgradeListener listener() {
        return new IPackageUpgradeListener() {
            public void onForceUpload(IPackageUpgrade upgrade, String fileUrl) {
                events.add("force:" + fileUrl);
            }

            public void onSelectUpload(IPackageUpgrade upgrade, String fileUrl) {
                events.add("select:" + fileUrl);
            }

            public void onOfflineForceUpload(String list) {
                events.add("offlineForce:" + list);
            }

            public void onOfflineSelectUpload(String list) {
                events.add("offlineSelect:" + list);
            }

            public void onFinish(String code) {
                events.add("finish:" + code);
            }
        };
    }

    private IPackageDownloadListener download() {
        return new IPackageDownloadListener() {
            public void onStart(int upgradeType, int packageCount, long totalSize) {
                events.add("start");
            }

            // Progress is not recorded, so assertions on event order see only start, allFinish or
            // error.
            public void onProgress(long totalSize, long currentSize, int packageOffset) {
            }

            public void onAllFinish() {
                events.add("allFinish");
            }

            public void onError(String errorStr) {
                events.add("error");
            }
        };
    }

    /**
     * Polls every 20 ms and idles the main looper each round so posted callbacks run. It fails
     * after 20 s. The final idle drains work posted just as the condition became true.
     */
    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Posts the JSON to the stub server's state endpoint, and later gateway calls are answered
     * from that state. Anything but HTTP 200 fails the test here.
     */
    private void gateway(String state) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "stub/gateway/state").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(state.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        c.disconnect();
    }
}
