/*
 * Maps app paths to absolute filesystem paths and performs file operations on them. At class load,
 * the static block picks a root directory: the external files dir when external storage is
 * mounted, otherwise the internal files dir. init then builds the fixed doc, documents, downloads,
 * www and applet directories under that root and creates them. String paths flow through getFile
 * and constructAbsolutePath before mkdirs, createNewFile, delete or copyFile touch the disk.
 * convert2RelPath and convert2AbsFullPath translate between those fixed directories and the
 * "_www", "_doc", "_documents" and "_downloads" prefixes. The static path fields are set once and
 * shared by every caller, and loading the class already needs Platform to supply a context.
 */
package fox.core.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import fox.core.Platform;
import fox.core.R;
import fox.core.file.scope.Scope;
import fox.core.util.LogHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * <p> it have fils constant roots  : /appdata//. /appdata/cache/.  /sdcard/Android/data/packageName/files/. /sdcard/Android/data/packageName/cache/.<\p>
 * <p>       /appdata/data/packageName/files/applet/. </p>
 * <p>Include file manipulation. methods：file read write., file delete., copy file  </p>
 * <p>convert2RelPath(String fullPath) convert Full path To Relative path.
 * <br>convert2AbsFullPath convert RelPath To FullPath Absolute path.<p/>
 */

public class FileAccessor {

    /**
     * getAllFiles appends to this list and returns it; nothing in this class clears it, so a later
     * call also returns the entries of earlier calls.
     */
    public ArrayList<File> arrayList = new ArrayList<>();

    /**
     * ROOT_DIR prefixes the doc, documents and downloads directories, WORKSPACE prefixes www, and
     * APPLET_DIR sits directly under the root; every constant ends in "/", so plain concatenation
     * builds valid directory paths.
     */
    private static final String ROOT_DIR = "webapp/";

    private static final String WORKSPACE = "workspace/";
    private static final String WWW_DIR = "www/";
    private static final String DOC_DIR = "doc/";

    private static final String DOWNLOADS_DIR = "downloads/";
    private static final String DOCUMENTS_DIR = "documents/";

    private static final String APPLET_DIR = "applet/";

    /**
     * Relative directory names.
     */
    private static final String REL_WWW_DIR = "_www";
    /**
     * Each prefix maps to one absolute directory, for example "_doc" to sDocFullPath and "_www" to
     * sWwwFullPath, in both convert2RelPath and convert2AbsFullPath.
     */
    private static final String REL_DOC_DIR = "_doc";
    private static final String REL_DOWNLOADS_DIR = "_downloads";
    private static final String REL_DOCUMENTS_DIR = "_documents";


    /**
     * Filled once by init from sRootPath; each value ends with "/", which convert2RelPath depends
     * on when it slices off the root.
     */
    private static String sDocFullPath = null;
    private static String sWwwFullPath = null;
    private static String sDownloadFullPath = null;
    private static String sDocumentFullPath = null;
    private static String sAppletFullPath = null;
    private static String sAppletDownloadPath = null;

    private static char sSeparatorChar = File.separatorChar;

    /**
     * Example: if the external files dir is "/ext/files", this becomes "/ext/files/" and
     * sDocFullPath becomes "/ext/files/webapp/doc/".
     */
    private static String sRootPath;

    static {
        // create file directory

        boolean isExists = isSDCardExists();
        // Mounted external storage is preferred; getFileExternal does not check for a null dir, so
        // the context must already be available when the class loads.
        if (isExists) {
            sRootPath = FileAccessor.getInstance().getFileExternal() + sSeparatorChar;
        } else {
            sRootPath = FileAccessor.getInstance().getFilesDir() + sSeparatorChar;
        }

        // Must run after sRootPath is assigned: concatenating a null root would produce paths such
        // as "nullwebapp/downloads/".
        init();
    }

    private FileAccessor() {
    }

    /**
     * Holder idiom: the single instance is built the first time this is called, which the static
     * block itself already does.
     */
    public static FileAccessor getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final FileAccessor INSTANCE = new FileAccessor();
    }


    /**
     * The boolean from each mkdirs call is not checked, so init completes even when a directory
     * could not be created.
     */
    private static void init() {

        sDownloadFullPath = sRootPath + ROOT_DIR + DOWNLOADS_DIR;
        sDocumentFullPath = sRootPath + ROOT_DIR + DOCUMENTS_DIR;
        sDocFullPath = sRootPath + ROOT_DIR + DOC_DIR;
        sWwwFullPath = sRootPath + WORKSPACE + WWW_DIR;
        sAppletFullPath = sRootPath + APPLET_DIR;
        sAppletDownloadPath = sAppletFullPath + DOWNLOADS_DIR;

        File wwwFile = new File(sWwwFullPath);
        if (!wwwFile.exists()) {
            wwwFile.mkdirs();
        }


        File docFile = new File(sDocFullPath);
        if (!docFile.exists()) {
            docFile.mkdirs();
        }

        File documentsFile = new File(sDocumentFullPath);
        if (!documentsFile.exists()) {
            documentsFile.mkdirs();
        }

        File downloadsFile = new File(sDownloadFullPath);
        if (!downloadsFile.exists()) {
            downloadsFile.mkdirs();
        }

        File appletFile = new File(sAppletFullPath);
        if (!appletFile.exists()) {
            appletFile.mkdirs();
        }

        File appletDownloadsFile = new File(sAppletDownloadPath);
        if (!appletDownloadsFile.exists()) {
            appletDownloadsFile.mkdirs();
        }

    }


    /**
     * Prefers the application context and falls back to the base context; callers dereference the
     * result directly, so both being null ends in a NullPointerException.
     */
    private Context getContext() {
        Context context = Platform.getInstance().getApplicationContext();
        if (context == null) {
            context = Platform.getInstance().getApplicationBaseContext();
        }

        return context;
    }

    public String getFilesDir() {
        return this.getContext().getFilesDir().getAbsolutePath();
    }

    public String getCacheDir() {
        return this.getContext().getCacheDir().getAbsolutePath();
    }

    public String getFileExternal() {
        return this.getContext().getExternalFilesDir("").getAbsolutePath();
    }

    /**
     * Uses the internal cache dir when no external cache dir exists; any exception is logged and
     * the empty string is returned.
     */
    public String getCacheExternal() {
        String path = "";
        try {
            File externalCacheDir = this.getContext().getExternalCacheDir();
            if (externalCacheDir == null) {
                externalCacheDir = this.getContext().getCacheDir();
                path = externalCacheDir.getAbsolutePath();
            } else {
                path = externalCacheDir.getAbsolutePath();
            }
        } catch (Exception e) {
            e.printStackTrace();
            String message = e.getMessage();
            LogHelper.info(FileAccessor.class, " exception " + message);
        }

        return path;
    }


    /**
     * Picks the base for scheme-less paths in constructAbsolutePath: the app_default_origin
     * resource is tested against the four scopes in order, and anything unmatched falls back to
     * the internal files dir.
     */
    public String getDefaultRoot() {

        Context context = this.getContext();

        String origin = context.getResources().getString(R.string.app_default_origin);
        String path;

        if (Scope.LocalScope.match(origin)) {
            path = this.getFilesDir();
        } else if (Scope.LocalCacheScope.match(origin)) {
            path = this.getCacheDir();
        } else if (Scope.LocalExtScope.match(origin)) {
            path = this.getFileExternal();
        } else if (Scope.LocalExtCacheScope.match(origin)) {
            path = this.getCacheExternal();
        } else {
            // default root path
            path = this.getFilesDir();
        }
        return path;
    }


    /**
     * Format path. Strip leading and ending /  字符串处理函数
     *
     * @param filePath Path to format
     * @return a formatted path
     */
    public String formatPath(String filePath) {
        // Turn all \\ into /
        filePath = filePath.replace('\\', '/');

        // Remove leading /
        while (filePath.length() > 0 && filePath.startsWith("/")) {
            filePath = filePath.substring(1, filePath.length());
        }

        // Remove ending /
        while (filePath.length() > 0 && filePath.endsWith("/")) {
            filePath = filePath.substring(0, filePath.length() - 1);
        }

        // Example: "\\x\\y\\" becomes "/x/y/" and then "x/y"; a string of only slashes becomes
        // empty, and doubled slashes inside the path are kept.
        return filePath;
    }


    public String constructAbsolutePath(String path) {
        Context context = Platform.getInstance().getContext();
        String absolutePath = "";
        if (Scope.LocalScope.match(path)) {
            String protocol = Scope.LocalScope.getProtocol();
            // Assumes match means the path begins with the protocol text, since exactly that many
            // characters are removed.
            String leafPath = path.substring(protocol.length());
            leafPath = this.formatPath(leafPath);
            File absoluteFile = context.getFilesDir();
            absolutePath = absoluteFile.getAbsolutePath() + "/" + leafPath;

        } else if (Scope.LocalCacheScope.match(path)) {
            String protocol = Scope.LocalCacheScope.getProtocol();
            String leafPath = path.substring(protocol.length());
            leafPath = this.formatPath(leafPath);
            File absoluteFile = context.getCacheDir();
            absolutePath = absoluteFile.getAbsolutePath() + "/" + leafPath;
        } else if (Scope.LocalExtScope.match(path)) {
            String protocol = Scope.LocalExtScope.getProtocol();
            String leafPath = path.substring(protocol.length());
            leafPath = this.formatPath(leafPath);
            // Unlike the external-cache branch below, there is no fallback if the external files
            // dir is null.
            File absoluteFile = context.getExternalFilesDir("");
            absolutePath = absoluteFile.getAbsolutePath() + "/" + leafPath;
        } else if (Scope.LocalExtCacheScope.match(path)) {
            String protocol = Scope.LocalExtCacheScope.getProtocol();
            String leafPath = path.substring(protocol.length());
            leafPath = this.formatPath(leafPath);
            File absoluteFile = context.getExternalCacheDir();
            // Same fallback as getCacheExternal: without external cache, the internal cache dir is
            // used.
            if (absoluteFile == null) {
                absoluteFile = context.getCacheDir();
            }
            absolutePath = absoluteFile.getAbsolutePath() + "/" + leafPath;
        } else if (path.startsWith("file:///")) {
            String protocol = "file:///";
            String leafPath = path.substring(protocol.length());
            leafPath = this.formatPath(leafPath);
            absolutePath = "/" + leafPath;
        } else {
            int indexOf = path.indexOf("/");

            // A leading "/" is kept as a real absolute path only if its first segment is an
            // existing directory. Example: "/sdcard/x.txt" finds "/sdcard" and is returned
            // unformatted. "/foo/bar" without a "/foo" directory, or "/name" with no second slash,
            // is placed under the default root instead.
            if (indexOf == 0) {
                // check parent path is it Validity
                int index2 = path.indexOf("/", indexOf + 1);
                if (index2 > 0) {
                    String parentDir = path.substring(0, index2);

                    File file = new File(parentDir);
                    boolean directory = file.isDirectory();
                    if (directory) {
                        return path;
                    }
                }


                String leafPath = path.substring(1);
                leafPath = this.formatPath(leafPath);
                String defaultRoot = this.getDefaultRoot();
                absolutePath = defaultRoot + "/" + leafPath;
            } else {
                // A path without a leading slash, e.g. "a/b", always resolves to the default root
                // plus "/a/b".
                String leafPath = this.formatPath(path);
                String defaultRoot = this.getDefaultRoot();
                absolutePath = defaultRoot + "/" + leafPath;

            }

        }

        return absolutePath;
    }


    /**
     * Returns false when the path resolves to an existing regular file; File.mkdirs also returns
     * false when the directory already exists.
     */
    public boolean mkdirs(String fullPath) {
        File dir = getFile(fullPath);
        if (dir.isFile()) return false;
        return dir.mkdirs();
    }

    /**
     * Missing parent directories are created first; an existing file is left as is and returned
     * without truncation.
     */
    public File createNewFile(String fileName) throws IOException {
        File file = getFile(fileName);

        File parentFile = file.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }

        if (!file.exists()) {
            file.createNewFile();

        }

        return file;
    }

    public boolean isDirectory(String fileName) {
        File file = getFile(fileName);
        return file.isDirectory();
    }

    /**
     * Every String-based operation here resolves its argument through constructAbsolutePath at
     * this point.
     */
    public File getFile(String fileName) {
        String absolutePath = this.constructAbsolutePath(fileName);
        return new File(absolutePath);
    }


    /**
     * When the parent exists, the old target is deleted first through deleteFile, which would also
     * remove a directory tree at that path. The caller owns the returned stream and must close it.
     */
    public OutputStream openRawOutputStream(File file) throws IOException {
        File parentFile = file.getParentFile();
        // create the parent directory if missing, otherwise remove the old file
        boolean isDirectory = parentFile.isDirectory();
        if (!isDirectory) {
            parentFile.mkdirs();
        } else {
            deleteFile(file);
        }

        OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        return out;
    }

    /**
     * Write and flush errors propagate to the caller, while an error from close is only logged.
     */
    public void setRawContentAsBytes(File file, byte[] data2Write) throws IOException {
        OutputStream out = null;
        try {
            out = this.openRawOutputStream(file);
            out.write(data2Write);
            out.flush();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    LogHelper.err(FileAccessor.class, e.getMessage());
                }
            }
        }
    }


    /**
     * Deletes a file or directory specified by the given path.
     *
     * @param fileName
     * @return
     */
    public boolean delete(String fileName) {
        fileName = this.removeFilePrefix(fileName);
        boolean res = false;
        File file = this.getFile(fileName);
        if (!file.exists())
            return false;
        res = deleteFile(file);
        return res;
    }

    /**
     * Delete file or directory recursively.
     *
     * @param fileName File or directory to delete.
     * @return true if operation has been a success.
     */
    public boolean deleteFile(File fileName) {
        // Children are deleted depth first and their results are ignored; for a directory the
        // result is only that of deleting the directory itself, which fails if any child remained.
        boolean res = false;
        if (fileName.isFile()) {
            res = deleteFileSafely(fileName);
        } else if (fileName.isDirectory()) {
            File[] dirs = fileName.listFiles();
            for (File file : dirs) {
                deleteFile(file);
            }
            res = deleteFileSafely(fileName);
        }
        return res;
    }

    public boolean deleteFileSafely(File file) {

        if (file != null) {
            // Renames the target to its own path plus the current millisecond count, then deletes
            // the renamed path; the rename result is ignored, so a failed rename leaves delete
            // pointing at a missing file and the method returns false.
            String fileNewPath = file.getAbsolutePath() + System.currentTimeMillis();
            File newPathFile = new File(fileNewPath);
            file.renameTo(newPathFile);
            return newPathFile.delete();
        }
        return false;
    }


    /**
     * 获得指定文件夹下面的所有文件
     *
     * @param path
     * @return
     */
    public ArrayList<File> getAllFiles(String path, boolean isRecursive) {
        File f = new File(path);
        if (!f.exists()) {
            return arrayList;
        }
        File[] files = f.listFiles();
        if (files == null) {
            return arrayList;
        }
        for (File childFile : files) {
            if (childFile.isDirectory()) {
                if (isRecursive) {
                    arrayList.add(childFile);
                    getAllFiles(childFile.getAbsolutePath(), true);
                }
            } else {
                arrayList.add(childFile);
            }
        }
        return arrayList;
    }


    /**
     * Copy directory  to new path directory.
     *
     * @param oldPath
     * @param newPath
     * @throws IOException
     */

    public void copyDir(String oldPath, String newPath) throws IOException {
        // Listing uses oldPath as given, but each file copy goes through copyFile, which resolves
        // both paths again with constructAbsolutePath. Absolute paths therefore pass unchanged
        // only when their first segment is an existing directory.
        File file = new File(oldPath);
        String[] filePath = file.list();
        if (filePath == null) {
            throw new IOException("Not a directory: " + oldPath);
        }

        // mkdir creates only the last level, so newPath's parent must exist; nested levels are
        // created one at a time as the recursion descends.
        if (!(new File(newPath)).exists()) {
            (new File(newPath)).mkdir();
        }

        for (int i = 0; i < filePath.length; i++) {
            if ((new File(oldPath + File.separator + filePath[i])).isDirectory()) {
                copyDir(oldPath + File.separator + filePath[i], newPath + File.separator + filePath[i]);
            }

            // Entries that are neither a directory nor a regular file are skipped.
            if (new File(oldPath + File.separator + filePath[i]).isFile()) {
                copyFile(oldPath + File.separator + filePath[i], newPath + File.separator + filePath[i]);
            }

        }
    }

    public void copyFile(String oldPath, String newPath) throws IOException {
        File file = getFile(oldPath);
        File file2 = getFile(newPath);
        copy(file, file2);
    }

    public void copy(File fileToCopy, File newFile) throws IOException {
        copy(fileToCopy, newFile, -1, -1);
    }

    public void copy(File fileToCopy, File newFile, long offset, long length) throws IOException {
        InputStream in = null;
        FileOutputStream out = null;
        Uri srcFileUri = null;

        // A MediaStore row whose DATA column equals this exact path is read through its content
        // URI; otherwise a file URI is used. Either way the stream is opened through the
        // ContentResolver.
        srcFileUri = getImageUri(getContext(), fileToCopy.getPath());

        if (null == srcFileUri) {
            srcFileUri = Uri.fromFile(fileToCopy);
        }


        String path = String.valueOf(srcFileUri);

        LogHelper.info(FileAccessor.class, "  srcFileUri " + path);

        try {
            in = this.getContext().getContentResolver().openInputStream(srcFileUri);
            out = new FileOutputStream(newFile);

            int bytesRead;
            byte[] buf = new byte[1024];
            // Copies in 1024-byte chunks until read returns -1; a file that exists at newFile is
            // overwritten.
            while (-1 != (bytesRead = in.read(buf))) {
                out.write(buf, 0, bytesRead);
            }

            in.close();
            out.flush();
            out.close();
        } catch (Throwable e) {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception iox) {
                    LogHelper.err(FileAccessor.class, iox.getMessage());
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception oox) {
                    LogHelper.err(FileAccessor.class, oox.getMessage());
                }
            }
            throw e;
        }

        // Repeats the closes after a successful copy; errors from these are only logged.
        if (in != null) {
            try {
                in.close();
            } catch (Exception iox) {
                LogHelper.err(FileAccessor.class, iox.getMessage());
            }
        }
        try {
            out.close();
        } catch (Exception oox) {
            LogHelper.err(FileAccessor.class, oox.getMessage());
        }

    }

    /**
     * Queries the external Files collection for rows whose display name equals the last path
     * segment, then returns the content URI of the first row whose DATA column equals the full
     * path exactly. The result is null if there is no cursor or no match.
     */
    public static Uri getImageUri(Context context, String filePathToConvert) {
        String fileName = getFileName(filePathToConvert);

        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(MediaStore.Files.getContentUri("external"), null,
                MediaStore.Audio.Media.DISPLAY_NAME + "=?", new String[]{fileName}, null);

        Uri imageURI = null;

        try {
            if (null != cursor && cursor.moveToFirst()) {
                do {
                    String imageId = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns._ID));
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));
                    Uri imageUri = Uri.withAppendedPath(MediaStore.Files.getContentUri("external"), imageId);

                    if (TextUtils.equals(filePath, filePathToConvert)) {
                        imageURI = imageUri;
                        break;
                    }

                } while (cursor.moveToNext());

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return imageURI;
    }

    static boolean isSDCardExists() {
        // External storage counts as present only in the MEDIA_MOUNTED state; read-only and other
        // states choose the internal root.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }


    public String getsDocFullPath() {
        return sDocFullPath;
    }

    public String getsWwwFullPath() {
        return sWwwFullPath;
    }

    public String getsDownloadFullPath() {
        return sDownloadFullPath;
    }

    public String getsDocumentFullPath() {
        return sDocumentFullPath;
    }

    public String getRelWwwDir() {
        return REL_WWW_DIR;
    }


    /**
     * @return path
     */

    public String getAppletFullPath() {
        return sAppletFullPath;
    }


    /**
     * convert Full path To Relative path.
     *
     * @param rawPath
     * @return the relative path, or null if the path is not under a known root
     */

    public String convert2RelPath(String rawPath) {
        // 必须 相对路径 为 _www  等 ，不适于非本应用使用 ；
        String filePath = null;

        int length0 = sWwwFullPath.length();
        int length1 = sDocFullPath.length();
        int length2 = sDocumentFullPath.length();
        int length3 = sDownloadFullPath.length();

        if (rawPath.startsWith(sWwwFullPath)) {
            filePath = REL_WWW_DIR + rawPath.substring(length0 - 1);
        } else if (rawPath.startsWith(sDocFullPath)) {

            filePath = REL_DOC_DIR + rawPath.substring(length1 - 1);
        } else if (rawPath.startsWith(sDocumentFullPath)) {

            filePath = REL_DOCUMENTS_DIR + rawPath.substring(length2 - 1);
        } else if (rawPath.startsWith(sDownloadFullPath)) {

            filePath = REL_DOWNLOADS_DIR + rawPath.substring(length3 - 1);
        }

        return filePath;
    }


    /**
     * convert RelPath To FullPath Absolute path.
     * can convert  REL_WWW_DIR ， REL_DOC_DIR to  current project file.
     */

    public String convert2AbsFullPath(String basePath, String rawPath) {
        // null, "" and "null" in any letter case are returned unchanged.
        if (isEmpty(rawPath)) {
            return rawPath;
        }

        // "_documents" must be tested before "_doc" because it starts with "_doc"; reversed,
        // "_documents/x" would map into the doc dir as "uments/x". Bare prefixes map to the root
        // itself, e.g. "_doc" resolves to sDocFullPath, and a path escaping its root makes the
        // result null.
        if (rawPath.startsWith(REL_DOCUMENTS_DIR + "/")) {
            rawPath = resolveUnder(sDocumentFullPath, rawPath.substring((REL_DOCUMENTS_DIR + "/").length()));
        } else if (rawPath.startsWith(REL_DOCUMENTS_DIR)) {
            rawPath = resolveUnder(sDocumentFullPath, rawPath.substring((REL_DOCUMENTS_DIR).length()));
        } else if (rawPath.startsWith(REL_DOC_DIR + "/")) {
            rawPath = resolveUnder(sDocFullPath, rawPath.substring((REL_DOC_DIR + "/").length()));
        } else if (rawPath.startsWith(REL_DOC_DIR)) {
            rawPath = resolveUnder(sDocFullPath, rawPath.substring((REL_DOC_DIR).length()));
        } else if (rawPath.startsWith(REL_DOWNLOADS_DIR + "/")) {
            rawPath = resolveUnder(sDownloadFullPath, rawPath.substring((REL_DOWNLOADS_DIR + "/").length()));
        } else if (rawPath.startsWith(REL_DOWNLOADS_DIR)) {
            rawPath = resolveUnder(sDownloadFullPath, rawPath.substring((REL_DOWNLOADS_DIR).length()));
        } else if (rawPath.startsWith(REL_WWW_DIR + "/")) {
            rawPath = resolveUnder(sWwwFullPath, rawPath.substring((REL_WWW_DIR + "/").length()));
        } else if (rawPath.startsWith(REL_WWW_DIR)) {
            rawPath = resolveUnder(sWwwFullPath, rawPath.substring((REL_WWW_DIR).length()));
        } else {
            // Paths already under one of the four roots are returned as they are.
            if (rawPath.startsWith(sDocumentFullPath) || rawPath.startsWith(sDocFullPath) || rawPath.startsWith(sDownloadFullPath) || rawPath.startsWith(sWwwFullPath)) {
                return rawPath;
            }

            if (rawPath.startsWith("/")) {
                rawPath = rawPath.substring(1);
            }

            // With a base, the path resolves relative to it as a directory. Example: base
            // "/r/app/page" and "../img/a.png" give "/r/app/img/a.png". Without a base, only the
            // leading slash is removed.
            if (basePath != null) {

                if (!basePath.endsWith("/")) {
                    basePath = basePath + "/";
                }

                rawPath = FileUtil.standardizedURL(basePath, rawPath);   //  resolved against basePath
            }
        }

        return rawPath;
    }

    /**
     * Both sides are canonicalized, and the target must equal the base or start with base plus
     * separator. Example: base "/r/webapp/doc/" and "../docs/x" give "/r/webapp/docs/x", which
     * shares the text prefix "/r/webapp/doc" but not "/r/webapp/doc/", so the result is null. On
     * success the uncanonicalized baseDir plus relPath is returned.
     */
    private static String resolveUnder(String baseDir, String relPath) {
        try {
            String basePath = new File(baseDir).getCanonicalPath();
            String targetPath = new File(baseDir, relPath).getCanonicalPath();
            if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return baseDir + relPath;
    }

    /**
     * Passes a null base, so plain relative paths come back with only their leading slash removed.
     */
    public String convert2AbsFullPath(String rawPath) {

        String rawPath2 = this.convert2AbsFullPath(null, rawPath);

        return rawPath2;
    }


    public String removeFilePrefix(String filePath2) {
        String prefix = "file://";
        if (filePath2.startsWith(prefix)) {
            filePath2 = filePath2.substring(prefix.length());
        }
        return filePath2;
    }


    /**
     * 获取谋个路径下的文件名
     *
     * @param path
     * @return 默认没找到文件名 即file.mp3 则返回null
     */
    public static String getFileName(String path) {
        String fileName = null;
        // Returns the text after the last "/", which is "" for a trailing slash; without any "/"
        // the result is null.
        int i = path.lastIndexOf("/");
        if (i != -1) {
            return path.substring(i + 1);
        }

        return fileName;
    }


    public boolean isEmpty(Object str) {
        // The length test runs before lowercasing, so only four-character strings are compared
        // with "null".
        return str == null
                || "".equals(str)
                || (str.toString().length() == 4
                    && "null".equals(str.toString().toLowerCase()));
    }

    public boolean isNetworkFile(String filePath) {
        boolean flag = false;
        // Plain prefix test with no scheme parsing: "http" already covers "https", and any path
        // starting with those letters counts.
        if (!TextUtils.isEmpty(filePath)
                && (filePath.startsWith("http") || filePath.startsWith("https"))) {
            flag = true;
        }
        return flag;
    }

    public boolean checkRelPath(String filePath) {
        boolean flag = false;

        // Prefix test only; "_doc" also accepts every "_documents" path, and a null argument
        // throws.
        if (filePath.startsWith("_www") || filePath.startsWith("_doc") || filePath.startsWith("_documents") || filePath.startsWith("_downloads"))
        {
            flag = true;
        }

        return flag;
    }


    public boolean checkFilePath(String filePath) {
        boolean flag = false;

        // Also accepts absolute paths under the four fixed roots, but not the applet directories.
        if (filePath.startsWith("_www") || filePath.startsWith("_doc") || filePath.startsWith("_documents") || filePath.startsWith("_downloads") ||
            filePath.startsWith(getsDocumentFullPath()) || filePath.startsWith(getsWwwFullPath()) || filePath.startsWith(getsDownloadFullPath()) || filePath.startsWith(getsDocFullPath())
                ) {
            flag = true;
        }

        return flag;
    }

}
