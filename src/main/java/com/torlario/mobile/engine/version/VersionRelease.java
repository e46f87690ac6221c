/*
 * Unpacks the zip archives bundled in the app's version asset folder into the absolute www
 * directory once per app version name, and reports progress to a boot monitor. release checks two
 * preference records, the last seen version name and a per-version released flag. It skips all
 * work when both show that the current version was already unpacked. Otherwise it copies each
 * archive into the cache directory, extracts it with zip4j and deletes the copy, then saves the
 * flag. clearReleasedFlag resets that flag so the next release unpacks again.
 */
package com.torlario.mobile.engine.version;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;

import com.obnozo.framework.facade.engine.IProgressMonitor;
import com.obnozo.framework.facade.engine.Status;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.util.AppUtils;
import fox.core.util.LogHelper;
import fox.core.util.PreferencesUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;

import net.lingala.zip4j.exception.ZipException;

import org.apache.tools.zip.ZipFile;

public class VersionRelease {
    private static final String RELEASE_CURRENT_VERSION = "release_current_version";
    /**
     * Prefix of the per-version flag key; the version name is appended, so each version name keeps
     * its own flag.
     */
    private static final String RELEASE_INITIAL_VERSION = "release_initial_version";

    private static VersionRelease instance = new VersionRelease();

    public static VersionRelease getInstance() {
        return instance;
    }

    private VersionRelease() {

    }

    // Also stores the current version name as the last seen one.
    private static boolean isSameVersion() {
        // The stored name is read before the new one is saved, so after an update from 1.0 to 1.1
        // this returns false once, then true while the version stays 1.1; a null version name
        // always gives false.
        String currentVersion = AppUtils.getVersionName(Platform.getInstance().getApplicationContext());
        String saveVersion = (String) PreferencesUtil.getInstance()
                .init(Platform.getInstance().getApplicationContext()).getParam(RELEASE_CURRENT_VERSION, "");
        PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext()).saveParam(RELEASE_CURRENT_VERSION, currentVersion);
        return currentVersion != null && currentVersion.equals(saveVersion);
    }

    private static boolean isReleasedInitialVersion() {
        String currentVersion = AppUtils.getVersionName(Platform.getInstance().getApplicationContext());
        boolean isExist = (Boolean) PreferencesUtil.getInstance()
                .init(Platform.getInstance().getApplicationContext()).getParam(RELEASE_INITIAL_VERSION + currentVersion, false);
        return isExist;
    }

    private static void saveReleasedInitialVersion() {
        String currentVersion = AppUtils.getVersionName(Platform.getInstance().getApplicationContext());
        PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext()).saveParam(RELEASE_INITIAL_VERSION + currentVersion, true);
    }

    public static void clearReleasedFlag() {
        String currentVersion = AppUtils.getVersionName(Platform.getInstance().getApplicationContext());
        // Writing false makes the next release call unpack again even though the version name is
        // unchanged.
        PreferencesUtil.getInstance().init(Platform.getInstance().getApplicationContext()).saveParam(RELEASE_INITIAL_VERSION + currentVersion, false);
    }

    public Status release(IProgressMonitor monitor) {
        boolean isExist = isReleasedInitialVersion();
        // isSameVersion is on the left of the &&, so it runs on every call and records the current
        // name; a changed name forces unpacking even if that version's flag is already true.
        if (isSameVersion() && isExist) {
            monitor.done();
            return new Status(0);
        }
        OutputStream out = null;
        try {
            Context mContext = Platform.getInstance().getApplicationContext();
            Resources rs = mContext.getResources();
            AssetManager am = rs.getAssets();
            String[] fileNames = rs.getAssets().list("version");
            FileAccessor fileAccessor = FileAccessor.getInstance();
            if (fileNames != null && fileNames.length > 0) {
                List<String> srcPaths = new ArrayList<String>();
                for (int i = 0; i < fileNames.length; i++) {
                    // Only names ending in .zip are kept; other assets in the folder are ignored.
                    if (!fileNames[i].endsWith(".zip")) {
                        continue;
                    }
                    srcPaths.add(fileNames[i]);
                }
                int taskSize = srcPaths.size();
                // With no archives the method returns before saving the flag, but the finally
                // block still calls monitor.done; a null or empty listing instead falls through
                // and saves the flag.
                if (taskSize == 0) {
                    return new Status(0);
                }
                // Integer share of 100 progress units per archive: 3 archives give 33 each, 99 in
                // total, and more than 100 archives would give 0, so the value is raised to 1.
                int eachWorked = 100 / taskSize;
                if (eachWorked == 0) {
                    eachWorked = 1;
                }
                // Each archive is first copied out of the assets into the cache directory, because
                // zip4j opens a File, and is then extracted into this absolute www path.
                String www = FileAccessor.getInstance().convert2AbsFullPath(FileAccessor.getInstance().getRelWwwDir());
                File cacheDir = new File(fileAccessor.getCacheDir());
                for (int i = 0; i < srcPaths.size(); i++) {
                    String fileName = srcPaths.get(i);
                    if (isDictionary(fileName)) {
                        continue;
                    }
                    monitor.setTaskName("解压初始版本文件(" + (i + 1) + "/" + taskSize + ")");
                    String srcFilePath = "version/" + fileName;
                    File targetFile = new File(cacheDir, fileName);
                    copy(srcFilePath, targetFile, am);
                    unzip4j(targetFile, www, "ZIP_PASSWORD_PLACEHOLDER");
                    fileAccessor.deleteFile(targetFile);
                    monitor.worked(eachWorked);
                }
            }
            // Reached only when every archive went through without an exception, so a failed run
            // unpacks again on the next start.
            saveReleasedInitialVersion();
            return new Status(0);
        } catch (Exception e) {
            // A failure is logged and falls through to Status(1), and monitor.done is still called
            // in the finally block.
            LogHelper.err(VersionRelease.class, e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
            monitor.done();
        }
        return new Status(1);
    }

    /**
     * Extracts every entry of srcFile under destFile with java.util.zip and creates folders for
     * directory entries and for the missing parents of file entries. On API 24 and later the
     * entry-name charset comes from EncodeUtil; earlier releases use the constructor without a
     * charset. A failure on one entry is printed and extraction moves on to the next entry.
     */
    public void unzip(File srcFile, String destFile) throws Exception {
        ZipFile zipFile = new ZipFile(srcFile);
        zipFile.close();
        java.util.zip.ZipFile zf;
        if (Build.VERSION.SDK_INT >= 24) {
            zf = new java.util.zip.ZipFile(srcFile, Charset.forName(EncodeUtil.getEncode(srcFile.getPath(), true)));
        } else {
            zf = new java.util.zip.ZipFile(srcFile);
        }
        Enumeration<? extends ZipEntry> entries = zf.entries();
        InputStream is = null;
        FileOutputStream fos = null;
        byte[] buf = new byte[8192];
        while (entries.hasMoreElements()) {
            try {
                ZipEntry zipEntry = entries.nextElement();

                if (zipEntry.isDirectory()) {
                    String dirPath = destFile + File.separator + zipEntry.getName();
                    File dir = new File(dirPath);
                    dir.mkdirs();
                } else {
                    is = null;
                    fos = null;
                    is = zf.getInputStream(zipEntry);
                    File file = new File(destFile + File.separator + zipEntry.getName());
                    if (!file.exists()) {
                        File dir = file.getParentFile();
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }
                    }
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    int count;
                    while ((count = is.read(buf)) != -1) {
                        fos.write(buf, 0, count);
                    }
                    fos.flush();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            }
        }
        zf.close();
    }

    /**
     * Extracts zipSrc into dest with zip4j and passes the name of the charset detected by
     * EncodeUtil as the file-name charset. An archive that fails zip4j's validity check raises a
     * ZipException before anything is extracted, and passwd is applied only when the archive is
     * encrypted.
     */
    public void unzip4j(File zipSrc, String dest, String passwd) throws Exception {

        net.lingala.zip4j.core.ZipFile zFile = new net.lingala.zip4j.core.ZipFile(zipSrc);
        String encode = EncodeUtil.getEncode(zipSrc.getPath(), true);
        zFile.setFileNameCharset(String.valueOf(Charset.forName(encode)));
        if (!zFile.isValidZipFile()) {
            throw new ZipException("压缩文件不合法,可能被损坏.");
        }
        File destDir = new File(dest);
        if (destDir.isDirectory() && !destDir.exists()) {
            destDir.mkdir();
        }
        if (zFile.isEncrypted()) {
            zFile.setPassword(passwd.toCharArray());
        }
        zFile.extractAll(dest);
    }

    private boolean isDictionary(String fileName) {
        if (!fileName.contains(".zip")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies an asset into targetFile through a 512 KiB buffer and creates the parent directory if
     * needed; it returns true whenever it completes and reports failure only by throwing.
     */
    private boolean copy(String srcFilePath, File targetFile, AssetManager am) throws Exception {
        File targetDir = targetFile.getParentFile();
        if (!targetDir.isDirectory()) {
            targetDir.mkdirs();
        }
        InputStream is = null;
        OutputStream os = null;
        byte[] buf = new byte[512 * 1024];
        try {
            is = new BufferedInputStream(am.open(srcFilePath));
            os = new BufferedOutputStream(new FileOutputStream(targetFile));
            int len = 0;
            while ((len = is.read(buf)) != -1) {
                os.write(buf, 0, len);
            }
            os.flush();
        } finally {
            // Close errors are swallowed, including the NullPointerException when the asset could
            // not be opened, so the exception from the copy is the one that propagates.
            try {
                is.close();
            } catch (Exception e) {
            }
            try {
                os.close();
            } catch (Exception e) {
            }
        }

        return true;
    }
}
