/*
 * Tests engine boot: the steps in the shipped plugin.xml run through EngineManager.load, and
 * BootManager's dependency ordering runs against a registry built here. usePoint replaces
 * Platform's extensionRegistry with one whose "fox.boot" point lists elements made by boot, each
 * naming RecordingBoot as its class and its dependencies as "depend" children. Each RecordingBoot
 * appends its name to started when it starts; the first to start answers stopCode and the rest
 * answer 0, so a test sets stopCode to see how a failing step stops the others. setUp and tearDown
 * reset the static fields, the registry and the clear-dirs property around each test.
 */
package com.torlario.mobile.engine.boot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.obnozo.framework.facade.engine.IBoot;
import com.obnozo.framework.facade.engine.IProgressMonitor;
import com.obnozo.framework.facade.engine.Status;
import com.torlario.mobile.engine.api.EngineManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.com.torlario.yuoa.ProgressMonitor;
import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.plugin.ExtensionRegistry;
import fox.core.plugin.IConfigElement;
import fox.core.plugin.IExtension;
import fox.core.plugin.IExtensionPoint;
import fox.core.preference.ConfigPreference;

/**
 * Engine boot: the shipped plugin.xml steps, and the dependency rules of BootManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BootManagerTest {

    /**
     * Step names in start order; static because the steps are created from the class attribute,
     * not by the test.
     */
    static final List<String> started = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Result code of the first step to start; 0 lets boot go on.
     */
    static int stopCode = 0;

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Platform.getInstance().init(app, app);
        Activity top = Robolectric.buildActivity(Activity.class).create().get();
        Platform.getInstance().registerActivity(top);
        // Drops any registry a previous test put in place.
        Platform.getInstance().cleanExtensionRegistry();
        started.clear();
        stopCode = 0;
    }

    @After
    public void tearDown() {
        // Cleared so later ConfigPreference inits do not pick up the junk directory.
        System.clearProperty("config.environment_clearDirs");
        Platform.getInstance().cleanExtensionRegistry();
    }

    @Test
    public void bootRunsEachStepAndReleasesTheBundleOncePerVersion() throws Exception {
        File junk = new File(app.getFilesDir(), "junk/old.txt");
        junk.getParentFile().mkdirs();
        assertTrue(junk.createNewFile());
        // Sets the list of directories to clear before init reads config, so boot is expected to
        // delete junk/old.txt.
        System.setProperty("config.environment_clearDirs", "local://junk");
        ConfigPreference.getInstance().init();

        Status[] status = new EngineManager().load(app, new ProgressMonitor());

        // The shipped plugin.xml gives three steps, each answering 0.
        assertEquals(3, status.length);
        for (Status s : status) {
            assertEquals(0, s.getResultCode());
        }
        assertFalse("EnvReady clears environment_clearDirs", junk.exists());
        File www = new File(FileAccessor.getInstance().convert2AbsFullPath(FileAccessor.getInstance().getRelWwwDir()));
        File start = new File(www, "index.html");
        assertTrue(start.isFile());
        assertTrue(new File(www, "customPageIndex.html").isFile());

        // same version: not released again
        assertTrue(start.delete());
        new EngineManager().load(app, new ProgressMonitor());
        // The bundle is not copied again, so the deleted start page stays gone.
        assertFalse(start.exists());

        // after an apk download the flag is cleared: released again
        new EngineManager().clearReleasedFlag();
        new EngineManager().load(app, new ProgressMonitor());
        assertTrue(start.isFile());
    }

    @Test
    public void modulesStartAfterTheirDependenciesAndASharedDependencyIsNoCycle() {
        // d -> b, c; b -> a; c -> a  (a diamond)
        usePoint(boot("d", "b", "c"), boot("b", "a"), boot("c", "a"), boot("a"));

        // a starts first and d last; b and c may come in either order, and a starts once although
        // both need it.
        Status[] status = BootManager.load(app, new ProgressMonitor());

        assertEquals(4, status.length);
        assertEquals(4, started.size());
        assertEquals("a", started.get(0));
        assertEquals("d", started.get(3));
    }

    @Test
    public void aCycleOrAnUnknownDependencyCancelsBeforeAnyStepStarts() {
        usePoint(boot("a", "b"), boot("b", "c"), boot("c", "a"));
        Status[] status = BootManager.load(app, new ProgressMonitor());
        // The a, b, c cycle yields one status with code 1.
        assertEquals(1, status.length);
        assertEquals(1, status[0].getResultCode());

        usePoint(boot("a", "missing"));
        status = BootManager.load(app, new ProgressMonitor());
        assertEquals(1, status[0].getResultCode());
        // Still empty after both loads, so both the cycle and the missing dependency are caught
        // before any step starts.
        assertTrue(started.isEmpty());
    }

    @Test
    public void aStepAnsweringCancelOrCrashStopsTheRest() {
        // For codes 1 and 4 the run stops after a, returns only its status, and b never starts.
        for (int code : new int[]{1, 4}) {
            started.clear();
            stopCode = code;
            usePoint(boot("a"), boot("b", "a"));
            Status[] status = BootManager.load(app, new ProgressMonitor());
            assertEquals(1, status.length);
            assertEquals(code, status[0].getResultCode());
            assertArrayEquals(new String[]{"a"}, started.toArray());
        }
    }

    /** A boot step that records its start; the first one answers stopCode. */
    public static class RecordingBoot implements IBoot {
        @Override
        public boolean isStarted() {
            return true;
        }

        @Override
        public Status start(Context context, IProgressMonitor monitor) {
            // name was set just before this instance was created, so it holds this step's name.
            started.add(name);
            // Only the first start of a run answers stopCode, which tests set before loading.
            return new Status(started.size() == 1 ? stopCode : 0);
        }

        @Override
        public Status stop(Context context, IProgressMonitor monitor) {
            return new Status(0);
        }

        /**
         * Set by getAttribute("class") in element; holds the name of the step about to be created.
         */
        static String name;
    }

    /**
     * Builds a "boot" element with name and class attributes and one "depend" child per
     * dependency; boot("b", "a") gives name b with one depend child named a.
     */
    private static IConfigElement boot(String name, String... depends) {
        Map<String, String> attrs = new LinkedHashMap<>();
        attrs.put("name", name);
        attrs.put("class", RecordingBoot.class.getName());
        List<IConfigElement> children = new ArrayList<>();
        for (String d : depends) {
            children.add(element(Collections.singletonMap("name", d), Collections.<IConfigElement>emptyList()));
        }
        return element(attrs, children);
    }

    private static IConfigElement element(Map<String, String> attrs, List<IConfigElement> depends) {
        return new IConfigElement() {
            public String getName() {
                return "boot";
            }

            public String getText() {
                return null;
            }

            public String getAttribute(String key) {
                if ("class".equals(key)) {
                    // the step about to be instantiated learns its name
                    RecordingBoot.name = attrs.get("name");
                }
                return attrs.get(key);
            }

            public IConfigElement[] getChildren(String tag) {
                // Any other tag yields no children.
                return "depend".equals(tag) ? depends.toArray(new IConfigElement[0]) : new IConfigElement[0];
            }
        };
    }

    private void usePoint(IConfigElement... elements) {
        IExtension extension = new IExtension() {
            public IConfigElement[] getConfigElements() {
                return elements;
            }

            public String getAttribute(String key) {
                return null;
            }
        };
        // IExtensionPoint works as a lambda here, returning the one extension.
        IExtensionPoint point = () -> new IExtension[]{extension};
        ExtensionRegistry registry = new ExtensionRegistry(app) {
            @Override
            public IExtensionPoint getExtensionPoint(String pointName) {
                // Only "fox.boot" resolves; any other point gives null.
                return "fox.boot".equals(pointName) ? point : null;
            }
        };
        // Sets the private field directly so BootManager.load reads these elements.
        ReflectionHelpers.setField(Platform.getInstance(), "extensionRegistry", registry);
    }
}
