package fox.core.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * The file sandbox the File, Zip and Application modules rest on: four roots under the app's files directory,
 * alias paths (_www/, _doc/, _documents/, _downloads/) mapped onto them, no escape with "..".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileAccessorTest {

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        fox.core.Platform.getInstance().init(app, app);
        freshRoots();
    }

    /**
     * FileAccessor fixes its roots once per process (static block); each Robolectric test has its own app
     * directories, so tests run that set-up again as a new process would.
     */
    public static void freshRoots() throws Exception {
        FileAccessor fa = FileAccessor.getInstance();
        Method sdCard = FileAccessor.class.getDeclaredMethod("isSDCardExists");
        sdCard.setAccessible(true);
        Field root = FileAccessor.class.getDeclaredField("sRootPath");
        root.setAccessible(true);
        root.set(null, ((Boolean) sdCard.invoke(null) ? fa.getFileExternal() : fa.getFilesDir()) + File.separator);
        Method init = FileAccessor.class.getDeclaredMethod("init");
        init.setAccessible(true);
        init.invoke(null);
    }

    @Test
    public void rootsAndAliases() {
        FileAccessor fa = FileAccessor.getInstance();
        String www = fa.getsWwwFullPath();
        assertTrue(www.endsWith("/workspace/www/"));
        String root = www.substring(0, www.length() - "workspace/www/".length());
        assertEquals(root + "webapp/doc/", fa.getsDocFullPath());
        assertEquals(root + "webapp/documents/", fa.getsDocumentFullPath());
        assertEquals(root + "webapp/downloads/", fa.getsDownloadFullPath());
        assertTrue(new File(fa.getsDocFullPath()).isDirectory());

        assertEquals(root + "webapp/doc/a/b.txt", fa.convert2AbsFullPath("_doc/a/b.txt"));
        assertEquals(root + "webapp/documents/x.pdf", fa.convert2AbsFullPath("_documents/x.pdf"));
        assertEquals(root + "webapp/downloads/y.zip", fa.convert2AbsFullPath("_downloads/y.zip"));
        assertEquals(root + "workspace/www/index.html", fa.convert2AbsFullPath("_www/index.html"));
        assertEquals("_doc/a/b.txt", fa.convert2RelPath(root + "webapp/doc/a/b.txt"));
        assertNull(fa.convert2RelPath("/sdcard/a.txt"));
        // an absolute path under a root is kept as it is
        assertEquals(root + "webapp/doc/c", fa.convert2AbsFullPath(root + "webapp/doc/c"));
    }

    @Test
    public void pathChecksKeepCallersInsideTheSandbox() {
        FileAccessor fa = FileAccessor.getInstance();
        assertNull(fa.convert2AbsFullPath("_doc/../../../../etc/passwd"));
        assertNull(fa.convert2AbsFullPath("_www/a/../../doc/x"));
        assertTrue(fa.convert2AbsFullPath("_doc/a/../b").endsWith("webapp/doc/a/../b"));

        assertTrue(fa.checkFilePath("_doc/x"));
        assertTrue(fa.checkFilePath(fa.getsDownloadFullPath() + "f.bin"));
        assertFalse(fa.checkFilePath("/etc/passwd"));
        assertFalse(fa.checkFilePath("doc/x"));
        assertTrue(fa.checkRelPath("_downloads/f.bin"));
        assertFalse(fa.checkRelPath(fa.getsDownloadFullPath() + "f.bin"));
    }
}
