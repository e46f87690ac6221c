/*
 * Static helpers for a script-facing file API. They build the JSON shapes that describe file
 * systems, entries and metadata, copy content URIs into local files, hash files, create files and
 * directories, and map absolute paths to relative URLs. Four root directories come from the
 * FileAccessor singleton: www, doc, public documents and public downloads. getRemote and
 * getFileSystem check these roots in the same order, so both resolve a path to the same root. The
 * metadata path runs from getMetadata through the recursive getDirSize, which adds totals into one
 * shared Metadata object and then serializes it.
 */
package fox.core.proxy.utils;

import android.content.ContentResolver;
import android.net.Uri;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.util.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {

    /**
     * Copies the content behind uri, resolved through the app context's ContentResolver, into
     * saveFile in 4096-byte chunks. An existing saveFile is overwritten. IOExceptions are only
     * printed, so the caller gets no signal of failure. Both streams are closed in finally, each
     * only if it was opened.
     */
    public static void copyUri(Uri uri, File saveFile) {
        Uri fileUri = uri;
        File cacheFile = saveFile;
        InputStream is = null;
        FileOutputStream fos = null;
        ContentResolver contentResolver = Platform.getInstance().getContext().getContentResolver();
        try {
            is = contentResolver.openInputStream(fileUri);
            fos = new FileOutputStream(cacheFile);
            byte[] buf = new byte[4096];
            int ret = -1;
            while ((ret = is.read(buf)) != -1) {
                fos.write(buf, 0, ret);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns {"name": name, "root": {"name", "fullPath", "remoteURL"}}, with the same name at
     * both levels. A JSONException is printed and the partly filled object is still returned.
     */
    public static JSONObject getJsFileSystem(String fsName, int type, String name, String fullPath, String remote) {
        JSONObject fsJson = new JSONObject();
        try {
            fsJson.put("name", name);
            JSONObject root = new JSONObject();
            root.put("name", name);
            root.put("fullPath", fullPath);
            root.put("remoteURL", remote);
            fsJson.put("root", root);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fsJson;
    }

    /**
     * Describes one entry. isFile is always the negation of isDir, so an entry is never both or
     * neither.
     */
    public static JSONObject getJsFileEntry(String fsName, String fullPath, String remote, boolean isDir) {
        JSONObject fJson = new JSONObject();
        try {
            fJson.put("isDirectory", isDir);
            fJson.put("isFile", !isDir);
            fJson.put("name", fsName);
            fJson.put("remoteURL", remote);
            fJson.put("fullPath", fullPath);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fJson;
    }

    /**
     * Flat entry that also carries the file system it belongs to, in "fsName" and the numeric
     * "type". Unlike getJsFileEntry, it has no "isFile" key.
     */
    public static JSONObject getJsFileEntryAndFS(String fsName, String fullPath, boolean isDir, String remote, String name, int type, JSONObject fs) {
        JSONObject fsJson = new JSONObject();
        try {
            fsJson.put("isDirectory", isDir);
            fsJson.put("name", fsName);
            fsJson.put("remoteURL", remote);
            fsJson.put("fullPath", fullPath);
            fsJson.put("fsName", name);
            fsJson.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fsJson;
    }

    /**
     * The top-level path only contributes lastModified. For a directory, each direct child goes
     * through getDirSize, so the directory itself is not counted in directoryCount. For anything
     * else, including a path that does not exist, length() is added, which gives size 0 but a
     * fileCount of 1.
     */
    public static JSONObject getMetadata(String path, boolean safeMode) {
        String finalPath = path;
        boolean finalSafeMode = safeMode;
        File file = new File(finalPath);
        Metadata info = new Metadata();
        info.lastModified = file.lastModified();
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (File f : files) {
                    getDirSize(f, info, finalSafeMode);
                }
            }
        } else {
            info.size += file.length();
            info.fileCount++;
        }
        return info.toJSONObject();
    }

    /**
     * Adds dir into the shared metadata. Example: a folder holding files of 10 and 20 bytes and a
     * subfolder with a 5-byte file gives size 35, fileCount 3, directoryCount 1 when safeMode is
     * true. When safeMode is false it gives size 30, fileCount 2, directoryCount 1, because the
     * subfolder is counted but not entered.
     */
    public static void getDirSize(File dir, Metadata metadata, boolean safeMode) {
        if (dir.isDirectory()) {
            if (safeMode) {
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        getDirSize(f, metadata, true);
                    }
                }
            }
            // Counted whether or not safeMode let the recursion enter it.
            metadata.directoryCount++;
        } else {
            metadata.size += dir.length();
            metadata.fileCount++;
        }
    }

    /**
     * Running totals shared by every getDirSize call of one getMetadata call.
     */
    static class Metadata {
        long size;
        long lastModified;
        int directoryCount = 0;
        int fileCount = 0;

        public JSONObject toJSONObject() {
            JSONObject obj = new JSONObject();
            try {
                // size is written as a string with a "B" suffix, e.g. 35 becomes "35B", while the
                // counts stay numbers.
                obj.put("size", size + "B");
                obj.put("modificationTime", lastModified);
                obj.put("directoryCount", directoryCount);
                obj.put("fileCount", fileCount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return obj;
        }
    }

    /**
     * Classifies absFullPath by root: type 1 PRIVATE_WWW, 2 PRIVATE_DOCUMENTS, 3 PUBLIC_DOCUMENTS,
     * 4 PUBLIC_DOWNLOADS. The first matching prefix wins, and a path under no root yields an empty
     * object.
     */
    public static JSONObject getFileSystem(String absFullPath) throws JSONException {
        String filePath = absFullPath;
        JSONObject absPathInfo = new JSONObject();
        if (filePath.startsWith(FileAccessor.getInstance().getsWwwFullPath())) {
            absPathInfo.put("type", 1);
            absPathInfo.put("fsName", "PRIVATE_WWW");
            // fsRoot gets the root directory as its fullPath but the remoteURL of absFullPath
            // itself, not of the root.
            absPathInfo.put("fsRoot", getJsFileEntry("PRIVATE_WWW", FileAccessor.getInstance().getsWwwFullPath(), getRemote(filePath), true));
        } else if (filePath.startsWith(FileAccessor.getInstance().getsDocFullPath())) {
            absPathInfo.put("type", 2);
            absPathInfo.put("fsName", "PRIVATE_DOCUMENTS");
            absPathInfo.put("fsRoot", getJsFileEntry("PRIVATE_DOCUMENTS", FileAccessor.getInstance().getsDocFullPath(), getRemote(filePath), true));
        } else if (filePath.startsWith(FileAccessor.getInstance().getsDocumentFullPath())) {
            absPathInfo.put("type", 3);
            absPathInfo.put("fsName", "PUBLIC_DOCUMENTS");
            absPathInfo.put("fsRoot", getJsFileEntry("PUBLIC_DOCUMENTS", FileAccessor.getInstance().getsDocumentFullPath(), getRemote(filePath), true));
        } else if (filePath.startsWith(FileAccessor.getInstance().getsDownloadFullPath())) {
            absPathInfo.put("type", 4);
            absPathInfo.put("fsName", "PUBLIC_DOWNLOADS");
            absPathInfo.put("fsRoot", getJsFileEntry("PUBLIC_DOWNLOADS", FileAccessor.getInstance().getsDownloadFullPath(), getRemote(filePath), true));
        }
        return absPathInfo;
    }

    /**
     * Returns "" for a null array. Otherwise it returns {"fileList": [...]}, which holds an empty
     * array when no files are listed. Each item has the relative path, "createTime" filled from
     * the last-modified time, and the size with a "B" suffix. An item whose JSON fails is left
     * out.
     */
    public static String getFileListInfo(File[] fileList) {
        File[] files = fileList;
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject = new JSONObject();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                JSONObject subObj = new JSONObject();
                try {
                    subObj.put("filePath", FileAccessor.getInstance().convert2RelPath(files[i].getAbsolutePath()));
                    subObj.put("createTime", lastModified(files[i].getAbsolutePath()));
                    // getFileSize returns "" for a file that no longer exists, so such an entry
                    // gets "B".
                    subObj.put("size", getFileSize(files[i].getAbsolutePath()) + "B");
                    jsonArray.put(subObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            try {
                jsonObject.put("fileList", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }
        return "";
    }

    /**
     * Replaces the matched root prefix with "_www/", "_doc/", "_documents/" or "_downloads/".
     * Example: with a www root of "/data/www/", the path "/data/www/a/index.html" becomes
     * "_www/a/index.html". It returns null when no root matches.
     */
    public static String getRemote(String path) {
        String filePath = path;
        String relPath = null;
        if (filePath.startsWith(FileAccessor.getInstance().getsWwwFullPath())) {
            relPath = "_www/" + filePath.substring(FileAccessor.getInstance().getsWwwFullPath().length());
        } else if (filePath.startsWith(FileAccessor.getInstance().getsDocFullPath())) {
            relPath = "_doc/" + filePath.substring(FileAccessor.getInstance().getsDocFullPath().length());
        } else if (filePath.startsWith(FileAccessor.getInstance().getsDocumentFullPath())) {
            relPath = "_documents/" + filePath.substring(FileAccessor.getInstance().getsDocumentFullPath().length());
        } else if (filePath.startsWith(FileAccessor.getInstance().getsDownloadFullPath())) {
            relPath = "_downloads/" + filePath.substring(FileAccessor.getInstance().getsDownloadFullPath().length());
        }

        return relPath;
    }

    /**
     * Hashes the file with the digest named by algorithm, e.g. "MD5" or "SHA-256", and returns
     * lowercase hex. It returns null for an unknown algorithm, a file that cannot be opened, or a
     * read error.
     */
    public static String getFileSignature(String filePath, String algorithm) {
        String path = FileAccessor.getInstance().removeFilePrefix(filePath);
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
            return null;
        }
        InputStream is;

        try {
            is = new FileInputStream(path);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        byte[] buffer = new byte[8192];
        int length;
        try {
            while ((length = is.read(buffer)) > 0) {
                md5.update(buffer, 0, length);
            }

            byte[] md5sum = md5.digest();
            BigInteger bigInt = new BigInteger(1, md5sum);
            String output = bigInt.toString(16);
            // toString(16) drops leading zero digits. Left-padding restores them up to two
            // characters per digest byte, the full width of the digest.
            output = String.format("%" + (md5sum.length * 2) + "s", output).replace(' ', '0');
            return output;

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns 1 when created, -2 when the target already exists, and -1 for a null or unsupported
     * argument or a failed create. A String ending in "/" becomes a directory through mkdirs. A
     * File argument is always created as a plain file.
     */
    public static byte createNewFile(Object pathObj) {
        File dir = null;
        boolean isDir = false;
        if (pathObj == null) {
            return -1;
        }
        if (pathObj instanceof String) {
            String newPathStr = (String) pathObj;
            LogHelper.info(FileUtil.class, "createNewFile 0:" + newPathStr);
            dir = new File(newPathStr);
            if (newPathStr.endsWith("/")) {
                isDir = true;
            }
        } else if (pathObj instanceof File) {
            dir = (File) pathObj;
        } else {
            return -1;
        }

        // Missing parent directories are made before the existence check, so they may be created
        // even when the call then returns -2.
        File parentDir = dir.getParentFile();
        if (!parentDir.exists()) {
            boolean isMk = parentDir.mkdirs();
            LogHelper.info(FileUtil.class, "createNewFile: parentPath mkdirs " + isMk);
        }

        boolean ret = false;
        if (dir.exists()) {
            return -2;
        } else if (isDir) {
            ret = dir.mkdirs();
        } else {
            try {
                ret = dir.createNewFile();
            } catch (IOException e) {
                ret = false;
            }
        }
        return ret ? (byte) 1 : (byte) -1;
    }

    /**
     * Returns the byte length as a decimal string, with no unit, or "" when the path does not
     * exist.
     */
    public static String getFileSize(String filePath) {
        String path = FileAccessor.getInstance().removeFilePrefix(filePath);
        File file = new File(path);
        if (!file.exists()) {
            return "";
        }
        return String.valueOf(file.length());
    }

    /**
     * Resolves the path through FileAccessor.getFile and returns epoch milliseconds, or 0 when the
     * file does not exist.
     */
    public static long lastModified(String filePath) {
        return FileAccessor.getInstance().getFile(filePath).lastModified();

    }
}
