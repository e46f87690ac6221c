/*
 * Runs named file actions for a caller on the device's file system and sends each reply back
 * through ICallback.run as a status code, a message and a payload, where "0" means success. call
 * first asks PermissionHelper for storage read permission. Only after it is granted does it hand
 * the action and its param string to invoke, which picks a branch by action name, ignoring case.
 * Paths arrive in a relative form that the FileAccessor singleton checks and converts to absolute
 * paths. getFileDirectory holds the shared work for getFile and getDirectory, and copyMove holds
 * it for copyTo and moveTo.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.documentfile.provider.DocumentFile;

import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.Platform;
import fox.core.cons.GlobalCode;
import fox.core.file.FileAccessor;
import fox.core.proxy.utils.CheckExcelFileTypeUtil;
import fox.core.proxy.utils.FileUtil;
import fox.core.proxy.utils.ImageUtil;
import fox.core.resultfragment.ActivityResult;
import fox.core.resultfragment.ResultCallBack;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.StringResUtil;
import fox.core.util.json.JsonHelper;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

 //Used for file operation
public class FileNative implements INative {

    /**
     * Needs no setup. Each action gets its Context from Platform when it runs.
     */
    @Override
    public void init(Context context) {

    }

    /**
     * Every action, even a pure path conversion, waits behind the storage permission request.
     * invoke runs only from the granted callback, so the reply can arrive after call has returned.
     */
    @Override
    public void call(final String action, final String param, final ICallback callback) {
        PermissionCallback permissionCallback = new PermissionCallback() {

            @Override
            public void onPermissionGranted(String[] permissions) {
                invoke(action, param, callback);
            }

            @Override
            public void onPermissionDeclined(String[] permissions) {
                // A declined permission replies with status "2", a localized message and an empty
                // payload, and invoke is never reached.
                callback.run(
                        "2",
                        ResourseUtil.getStringById(R.string.proxy_permission_no_file),
                        "");
            }
        };
        // Only read access is requested. The text array is passed to PermissionHelper together
        // with it.
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        String[] permissionTexts = new String[]{ResourseUtil.getStringById(R.string.read_phone_storage),ResourseUtil.getStringById(R.string.write_phone_storage)};
        PermissionHelper.requestPermissions(permissions,permissionTexts,permissionCallback);
    }

    /**
     * Picks a branch by action name, ignoring case, and each branch reports through callback. Any
     * exception a branch does not catch itself falls to the outer catch and is reported with the
     * operate-failure code.
     */
    public void invoke(final String action, final String param, final ICallback callback) {
        Platform ph = Platform.getInstance();

        final Context context = ph.getContext();
        // A null or empty param is refused before any branch runs. This also applies to the
        // actions whose param is a bare path rather than JSON.
        if (TextUtils.isEmpty(param)) {
            callback.run(
                    GlobalCode.File.IO_EXCEPTION_EMPTY_PARAMS,
                    GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_EMPTY_PARAMS),
                    "");
            return;
        }
        try {
            JSONObject jsonObject;
            // Here param is a bare absolute path, not JSON. An empty result from convert2RelPath
            // is reported as an unsupported file system.
            if ("convertAbsoluteFileSystem".equalsIgnoreCase(action)) {

                String path = FileAccessor.getInstance().convert2RelPath(param);
                if (TextUtils.isEmpty(path)) {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM),
                            "");
                    return;
                }
                jsonObject = new JSONObject();
                jsonObject.put("path", path);
                callback.run(
                        "0",
                        context.getResources().getString(R.string.convert_success),
                        jsonObject);
            } else if ("convertLocalFileSystemURL".equalsIgnoreCase(action)) {
                if (!FileAccessor.getInstance().checkRelPath(param)) {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM),
                            "");
                    return;
                }
                String path = FileAccessor.getInstance().convert2AbsFullPath(param);
                jsonObject = new JSONObject();
                jsonObject.put("path", path);
                callback.run(
                        "0",
                        context.getResources().getString(R.string.convert_success),
                        jsonObject);
            } else if ("requestFileSystem".equalsIgnoreCase(action)) {
                int type;
                try {
                    JSONObject paramsObj = JsonHelper.parser(param);
                    type = JsonHelper.getInt(paramsObj, "type", -1); //1 私有www,2 私有document,3 公有document,4公有Downloads
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),
                            "");
                    return;
                }
                // Starting from an empty object means any type outside 1 to 4 leaves it empty. For
                // example, type 5 or a missing type ends up in the length check below.
                jsonObject = new JSONObject();
                // Each case passes getJsFileSystem a name, the numeric type, a short root name,
                // the absolute root path from FileAccessor and a relative prefix such as "_doc/".
                switch (type) {
                    case 1: {
                        jsonObject = FileUtil.getJsFileSystem("PRIVATE_WWW", 1, "www", FileAccessor.getInstance().getsWwwFullPath(), "_www/");
                    }
                    break;
                    case 2: {
                        jsonObject = FileUtil.getJsFileSystem("PRIVATE_DOC", 2, "doc", FileAccessor.getInstance().getsDocFullPath(), "_doc/");
                    }
                    break;
                    case 3: {
                        jsonObject = FileUtil.getJsFileSystem("PUBLIC_DOCUMENTS", 3, "documents", FileAccessor.getInstance().getsDocumentFullPath(), "_documents/");
                    }
                    break;
                    case 4: {
                        jsonObject = FileUtil.getJsFileSystem("PUBLIC_DOWNLOADS", 4, "downloads", FileAccessor.getInstance().getsDownloadFullPath(), "_downloads/");
                    }
                    break;

                }
                // An empty object here means either an unmatched type or an empty result from
                // getJsFileSystem. Both are reported as a missing file or folder.
                if (jsonObject.length() == 0) {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS),
                            "");
                    return;
                }
                callback.run(
                        "0",
                        "",
                        jsonObject);
            } else if ("resolveLocalFileSystemURL".equalsIgnoreCase(action)) {
                if (!FileAccessor.getInstance().checkFilePath(param)) {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_NOT_SUPPORT_FILESYSTEM),
                            "");
                    return;
                }
                try {

                    String path = FileAccessor.getInstance().convert2AbsFullPath(param);
                    File file;
                    file = new File(path);
                    // The path is converted first and its existence checked after, so a
                    // well-formed path to nothing gets the inexistence code, not the
                    // unsupported-file-system code.
                    if (!file.exists()) {
                        callback.run(
                                GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS,
                                GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS),
                                "");
                        return;
                    }
                    // jsonObject1 supplies the fsName and type passed on below. jsonObject2
                    // repeats the entry's name, relative URL and absolute path as a nested object
                    // for getJsFileEntryAndFS.
                    JSONObject jsonObject1 = FileUtil.getFileSystem(path);
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("name", file.getName());
                    jsonObject2.put("remoteURL", FileAccessor.getInstance().convert2RelPath(path));
                    jsonObject2.put("fullPath", path);
                    jsonObject = FileUtil.getJsFileEntryAndFS(file.getName(), path, file.isDirectory(), FileAccessor.getInstance().convert2RelPath(path),
                            jsonObject1.optString("fsName"), jsonObject1.optInt("type"), jsonObject2);
                    callback.run(
                            "0",
                            "",
                            jsonObject);
                } catch (
                        JSONException e)

                {
                    // A JSONException from building the reply is reported as an operate failure.
                    // Other exceptions reach the outer catch, which uses the same code.
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS),
                            "");
                    return;
                }

            } else if ("moveTo".equalsIgnoreCase(action)) {
                // Move and copy share copyMove. The boolean tells it whether to delete the source
                // after copying.
                copyMove(param, true, callback);
            } else if ("copyTo".equalsIgnoreCase(action)) {
                copyMove(param, false, callback);
            } else if ("getFileListMetadata".equalsIgnoreCase(action)) {

                String filePath;
                int recursive;
                try {
                    JSONObject paramsObj = JsonHelper.parser(param);
                    filePath = JsonHelper.getString(paramsObj, "filePath", null);//若是文件夹，获取文件夹下面第一层所有文件信息，无文件夹
                    recursive = JsonHelper.getInt(paramsObj, "recursive", 0); //1 递归

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),
                            "");
                    return;
                }
                // A failed path check is reported as a parameter failure here, not as an
                // unsupported file system as in the bare-path branches.
                if (!FileAccessor.getInstance().checkFilePath(filePath)) {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),
                            "");
                    return;
                }
                filePath = FileAccessor.getInstance().convert2AbsFullPath(filePath);
                File file = new File(filePath);
                if (!file.exists()) {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS),
                            "");
                    return;
                }
                // The list is copied into an array before FileAccessor's public arrayList is
                // cleared. This keeps the result intact even if getAllFiles hands back that shared
                // list itself.
                ArrayList<File> fileList = FileAccessor.getInstance().getAllFiles(filePath, recursive == 1);
                File[] files = new File[fileList.size()];
                for (int i = 0; i < files.length; i++) {
                    files[i] = fileList.get(i);

                }
                FileAccessor.getInstance().arrayList.clear();
                // The JSON object is built from whatever FileUtil.getFileListInfo returns for the
                // array.
                jsonObject = new JSONObject(FileUtil.getFileListInfo(files));

                callback.run(
                        "0",
                        "",
                        jsonObject);

            } else if ("getMetadata".equalsIgnoreCase(action)) {
                String srcTarget;
                int recursive;
                try {
                    JSONObject paramsObj = JsonHelper.parser(param);
                    srcTarget = JsonHelper.getString(paramsObj, "srcTarget", null);
                    recursive = JsonHelper.getInt(paramsObj, "recursive", 0); //1 递归

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),
                            "");
                    return;
                }
                if (!FileAccessor.getInstance().checkFilePath(srcTarget)) {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),
                            "");
                    return;
                }
                srcTarget = FileAccessor.getInstance().convert2AbsFullPath(srcTarget);
                File file = new File(srcTarget);
                if (!file.exists()) {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS),
                            "");
                    return;
                }
                jsonObject = FileUtil.getMetadata(srcTarget, recursive == 1);
                callback.run(
                        "0",
                        "",
                        jsonObject);
            } else if ("remove".equalsIgnoreCase(action)) {
                FileAccessor fileAccessor = FileAccessor.getInstance();
                String srcTarget;
                int recursive;
                try {
                    JSONObject paramsObj = JsonHelper.parser(param);
                    srcTarget = JsonHelper.getString(paramsObj, "srcTarget", null);
                    recursive = JsonHelper.getInt(paramsObj, "recursive", 0); //1 递归

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),
                            "");
                    return;
                }
                if (!FileAccessor.getInstance().checkFilePath(srcTarget)) {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),
                            "");
                    return;
                }
                srcTarget = FileAccessor.getInstance().convert2AbsFullPath(srcTarget);
                File file = new File(srcTarget);
                if (!file.exists()) {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS),
                            "");
                    return;
                }
                // listFiles returns null for a plain file, so files always pass this check. A
                // directory with entries is refused while recursive is 0. For example, a folder
                // holding 3 files with recursive 0 gets the remove-failure code. An empty folder,
                // or any folder with recursive 1, goes on to delete.
                File[] files = file.listFiles();
                if (null != files && files.length != 0 && recursive == 0) {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_REMOVE_FAILURE_PARAMS,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_REMOVE_FAILURE_PARAMS),
                            "");
                    return;
                }
                // The outcome depends only on the boolean from FileAccessor.delete. A false result
                // gets the operate-failure code with no further detail.
                boolean isDelete = fileAccessor.delete(srcTarget);
                if (isDelete) {
                    callback.run(
                            "0",
                            context.getResources().getString(R.string.delete_success),
                            "");
                } else {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS),
                            "");
                }
            } else if ("getFileDigestInfo".equalsIgnoreCase(action)) {
                JSONObject jsonObject1 = new JSONObject();
                String filePath;
                String digestAlgorithm;
                try {
                    JSONObject paramsObj = JsonHelper.parser(param);
                    filePath = JsonHelper.getString(paramsObj, "filePath", null);
                    digestAlgorithm = JsonHelper.getString(paramsObj, "digestAlgorithm", null);

                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),
                            "");
                    return;
                }
                if (!FileAccessor.getInstance().checkFilePath(filePath)) {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),
                            "");
                    return;
                }
                filePath = FileAccessor.getInstance().convert2AbsFullPath(filePath);
                File file = new File(filePath);
                if (!file.exists()) {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS),
                            "");
                    return;
                }
                if (TextUtils.isEmpty(digestAlgorithm)) {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_EMPTY_PARAMS,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_EMPTY_PARAMS),
                            "");
                    return;
                }
                if (!("md5".equals(digestAlgorithm) || "sha1".equals(digestAlgorithm))) {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),
                            "");
                    return;
                }
                String fileSize = FileUtil.getFileSize(filePath);
                String digest = FileUtil.getFileSignature(filePath, digestAlgorithm);
                // The size string gets a "B" suffix. For example, "2048" from getFileSize is sent
                // as "2048B".
                jsonObject1.put("size", fileSize + "B");
                jsonObject1.put("digest", digest);

                // Unlike the other branches, this payload is sent as a JSON string, not a
                // JSONObject.
                callback.run(
                        "0",
                        "",
                        jsonObject1.toString());
            } else if ("getDirectory".equalsIgnoreCase(action)) {
                // getDirectory and getFile share getFileDirectory. The flag tells it whether the
                // target is a file.
                getFileDirectory(param, false, callback);
            } else if ("getFile".equalsIgnoreCase(action)) {
                getFileDirectory(param, true, callback);
            } else if ("pickFile".equalsIgnoreCase(action)) {
                // Needs a live top activity. If there is none, or it is finishing, the reply is an
                // immediate operate failure and no picker opens.
                final Activity activity = Platform.getInstance().getTopRecordActivity();
                if (activity != null && !activity.isFinishing()) {
                    // The picker is started on the UI thread. The reply comes later from the
                    // ActivityResult callback, not from invoke.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
                            intent.addCategory(Intent.CATEGORY_OPENABLE);
                            ActivityResult.with(activity).setOnResultCallBack(new ResultCallBack() {
                                @Override
                                public void onActivityResult(String reference, int requestCode, int resultCode, Intent data) {
                                    // Only RESULT_CANCELED and RESULT_OK produce a reply. Any
                                    // other result code leaves the callback uncalled.
                                    if (resultCode == Activity.RESULT_CANCELED) {
                                        callback.run(
                                                GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL,
                                                GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL),
                                                "");

                                    } else if (resultCode == Activity.RESULT_OK) {
                                        String imgCompressPath;
                                        // Below API 26, the absolute path is resolved straight
                                        // from the returned Uri. From API 26 on, the content is
                                        // copied into the app's cache directory, and the reply
                                        // gives that copy's path.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                                            imgCompressPath = ImageUtil.getImageAbsolutePath(context, data.getData());
                                        } else {
                                            DocumentFile documentFile = DocumentFile.fromSingleUri(context, data.getData());
                                            String title = null;
                                            if (documentFile != null) {
                                                title = documentFile.getName();
                                            }
                                            if (title != null) {
                                                // Keeping only the last name segment strips any
                                                // directory part of the reported name, so the copy
                                                // lands directly in the cache directory.
                                                title = new File(title).getName();
                                            }
                                            // When there is no usable name (null, empty, "." or
                                            // ".."), it is built from the current time in
                                            // milliseconds, a dot and the extension that
                                            // CheckExcelFileTypeUtil reports for the Uri.
                                            if (title == null || TextUtils.isEmpty(title) || ".".equals(title) || "..".equals(title)) {
                                                String ext = CheckExcelFileTypeUtil.getFileType(data.getData());
                                                title = System.currentTimeMillis() + "." + ext;//文件名不为空

                                            }
                                            imgCompressPath =
                                                    new File(context.getCacheDir(), title).getAbsolutePath();
                                            //复制文件
                                            File file = new File(imgCompressPath);
                                            try {
                                                // A cached file with the same name is deleted and
                                                // recreated so the copy starts from an empty file.
                                                // If creation fails, the trace is printed and
                                                // copyUri still runs.
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                                file.createNewFile();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            FileUtil.copyUri(data.getData(), file);
                                        }
                                        // The reply always carries the absolute path chosen above
                                        // under "path".
                                        JSONObject jsonObject = new JSONObject();
                                        try {
                                            jsonObject.put("path", imgCompressPath);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        callback.run(
                                                "0",
                                                StringResUtil.getResString(R.string.status_success),
                                                jsonObject);
                                    }
                                }


                                @Override
                                public void onError(String reference, String message) {
                                    // Errors from the result helper are passed through as status
                                    // "2" with their own message.
                                    callback.run(
                                            "2",
                                            message,
                                            "");
                                }
                            }).startActivityForResult(intent, GlobalCode.File.IO_FILE_PICK_REQUEST_CODE);
                        }
                    });
                } else {
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS),
                            "");
                }

            } else {
                // An action name that matches no branch gets status "2" and the literal message
                // "unknown action".
                callback.run(
                        "2",
                        "unknown action",
                        "");
            }
        } catch (Exception e) {
            // Catches anything a branch did not handle itself, including runtime exceptions from
            // FileAccessor or FileUtil.
            callback.run(
                    GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS,
                    GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS),
                    "");
        }

    }

    /**
     * Resolves or creates the entry named by "path" under the root "fullPath" and reports its
     * name, relative URL and absolute path. "flag.create" lets a missing entry be created, and
     * "flag.exclusive" makes an existing entry, or a -2 code from createNewFile, a failure. Both
     * path and fullPath must be non-empty, and the resolved path must pass checkFilePath and
     * contain no ".." segment. isFile picks between file and directory handling.
     */
    public void getFileDirectory(String param, boolean isFile, final ICallback callback) {
        String fullPath;
        String path;
        boolean isCreate;
        boolean isExclusive;
        try {
            // All four inputs are read up front. A JSONException while reading them is reported as
            // a parameter failure before any path work starts.
            JSONObject paramsObj = JsonHelper.parser(param);
            fullPath = JsonHelper.getString(paramsObj, "fullPath", null);
            path = JsonHelper.getString(paramsObj, "path", null);
            JSONObject flag = JsonHelper.getJSONObject(paramsObj, "flag");
            isCreate = JsonHelper.getBoolean(flag, "create", false);
            isExclusive = JsonHelper.getBoolean(flag, "exclusive", false);
        } catch (JSONException e) {
            e.printStackTrace();
            callback.run(
                    GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
                    GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),
                    "");
            return;
        }
        try {
            String mFullPath;
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(fullPath)) {
                callback.run(
                        GlobalCode.File.IO_EXCEPTION_EMPTY_PARAMS,
                        GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_EMPTY_PARAMS),
                        "");
                return;
            }
            if (!FileAccessor.getInstance().checkFilePath(fullPath)) {
                callback.run(
                        GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
                        GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),
                        "");
                return;
            }
            fullPath = FileAccessor.getInstance().convert2AbsFullPath(fullPath);
            // The root is given a trailing slash before it is combined with path.
            if (!fullPath.endsWith("/")) {
                fullPath = fullPath + "/";
            }

            // A path that already starts with one of the four absolute roots is used as given. Any
            // other path is taken as relative to fullPath.
            if (path.startsWith(FileAccessor.getInstance().getsDocumentFullPath()) || path.startsWith(FileAccessor.getInstance().getsDocFullPath())
                    || path.startsWith(FileAccessor.getInstance().getsDownloadFullPath()) || path.startsWith(FileAccessor.getInstance().getsWwwFullPath())) {
                mFullPath = path;
            } else {
                // A leading slash is dropped so the path is joined under the root. For example,
                // "/a/b.txt" becomes "a/b.txt" before convert2AbsFullPath(fullPath, path).
                if (path.startsWith("/")) {
                    path = path.substring("/".length());
                }

                mFullPath = FileAccessor.getInstance().convert2AbsFullPath(fullPath, path);
            }
            // Wrapping the path in slashes lets one "/../" test catch ".." anywhere. For example,
            // ".." becomes "/../" and "x/.." becomes "/x/../", and both are refused. The combined
            // path must also pass checkFilePath again.
            if (("/" + mFullPath + "/").contains("/../") || !FileAccessor.getInstance().checkFilePath(mFullPath)) {
                callback.run(
                        GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
                        GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),
                        "");
                return;
            }
            // Directories are created with a trailing slash; the reported path keeps the original form
            String createPath = mFullPath;
            // For example, a directory request for "docs/new" checks and creates "docs/new/",
            // while "fullPath" in the reply stays "docs/new".
            if (!isFile && !mFullPath.endsWith("/")) {
                createPath = mFullPath + "/";
            }
            File file = new File(createPath);

            // Existence is tested on the slash-suffixed form for directories, so the same string
            // goes to createNewFile.
            if (!file.exists()) {
                if (isCreate) {
                    // A code of -1 always fails, and -2 fails only when exclusive is set. Any
                    // other code counts as success and goes on to the reply.
                    byte code = FileUtil.createNewFile(createPath);
                    if (code == -1 || (code == -2 && isExclusive)) {
                        callback.run(
                                GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS,
                                GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS),
                                "");
                        return;
                    }
                } else {
                    // A missing entry with create unset is reported as missing and nothing is
                    // created.
                    callback.run(
                            GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS),
                            "");
                    return;
                }
            } else {
                // An existing entry fails only when both create and exclusive are set, with
                // separate codes for files and directories. In every other case the existing entry
                // is reported as found.
                if (isCreate && isExclusive) {
                    if (isFile) {
                        callback.run(
                                GlobalCode.File.IO_EXCEPTION_CREATE_FILE_FAILURE,
                                GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_CREATE_FILE_FAILURE),
                                "");
                    } else {
                        callback.run(
                                GlobalCode.File.IO_EXCEPTION_CREATE_FAILURE_PARAMS,
                                GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_CREATE_FAILURE_PARAMS),
                                "");
                    }
                    return;
                }
            }
            JSONObject jsonObject = new JSONObject();
            // java.io.File drops a trailing separator, so "docs/new/" reports the name "new".
            jsonObject.put("name", file.getName());
            jsonObject.put("remoteURL", FileAccessor.getInstance().convert2RelPath(mFullPath));
            jsonObject.put("fullPath", mFullPath);
            // The same reply shape is used whether the entry was found or just created.
            callback.run(
                    "0",
                    "",
                    jsonObject);
        } catch (Exception e) {
            callback.run(
                    GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS,
                    GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS),
                    "");
        }
    }




    /**
     * Copies srcPath into the existing directory destPath, optionally under newName, and deletes
     * the source afterwards when isDelete is set. Both paths must pass checkFilePath and exist,
     * and destPath must be a directory. Copying a folder into itself or into one of its own
     * subfolders is refused, and so is a target that already exists. Paths that fail these checks
     * get parameter, inexistence, parent-to-child or occupied codes before anything is written.
     */
    private void copyMove(String param, boolean isDelete, final ICallback callback) {
        String
                srcPath;
        String dest;
        String newName;
        try {
            JSONObject jsonObject = JsonHelper.parser(param);
            // Missing keys default to "" rather than null, so later string work never sees null
            // from these reads.
            srcPath = JsonHelper.getString(jsonObject, "srcPath", "");
            dest = JsonHelper.getString(jsonObject, "destPath", "");
            newName = JsonHelper.getString(jsonObject, "newName", "");
        } catch (JSONException e) {
            e.printStackTrace();
            callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
                    GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),
                    "");
            return;
        }
        if (!FileAccessor.getInstance().checkFilePath(srcPath) || !FileAccessor.getInstance().checkFilePath(dest)) {
            callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
                    GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),
                    "");
            return;
        }
        // Both paths are converted to absolute form before the emptiness and existence checks.
        String destPath = FileAccessor.getInstance().convert2AbsFullPath(dest);
        srcPath = FileAccessor.getInstance().convert2AbsFullPath(srcPath);
        if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(dest)) {
            callback.run(GlobalCode.File.IO_EXCEPTION_EMPTY_PARAMS,
                    GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_EMPTY_PARAMS),
                    "");
            return;
        }
        File originFile = new File(srcPath);
        File destinationFile = new File(destPath);

        // The destination must already exist. This method never creates the parent folder it
        // copies into.
        if (!originFile.exists() || !destinationFile.exists()) {
            callback.run(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS,
                    GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_OR_FOLDER_INEXISTENCE_PARAMS),
                    "");
            return;
        }

        if (!destinationFile.isDirectory()) {
            callback.run(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE,
                    GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_PARAMS_FAILURE),
                    "");
            return;
        }
        // A trailing separator is added so destPath can be tested as a prefix and joined with a
        // name.
        if (!destPath.endsWith(File.separator)) {
            destPath = destPath + File.separator;
        }

        // The appended separator makes the prefix test match whole path segments. For example,
        // source "/a/b" with destination "/a/b/c/" starts with "/a/b/" and is refused, while
        // destination "/a/bc/" does not match.
        if (destPath.startsWith(srcPath.endsWith(File.separator) ? srcPath : srcPath + File.separator)) {
            callback.run(GlobalCode.File.IO_EXCEPTION_NOT_PARENT_TO_CHILD_PARAMS,
                    GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_NOT_PARENT_TO_CHILD_PARAMS),
                    "");
            return;
        }
        // A trailing separator is stripped so lastIndexOf finds the source's own name, not an
        // empty string.
        if (srcPath.endsWith(File.separator)) {
            srcPath = srcPath.substring(0, srcPath.length() - 1);

        }
        String newPath = destPath;
        if (TextUtils.isEmpty(newName)) {
            // For example, source "/a/b/report.txt" and destination "/x/" give "/x/report.txt".
            newPath = newPath + srcPath.substring(srcPath.lastIndexOf(File.separator) + 1);

        } else {
            // Any extension in newName is dropped, and a file keeps its source extension. For
            // example, newName "new.doc" with source "r.txt" gives "new.txt". A directory given
            // newName "new.doc" is named "new".
            if (newName.contains(".")) {
                newName = newName.substring(0, newName.lastIndexOf("."));
            }
            if (originFile.isFile()) {
                String originName = originFile.getName();
                newPath = newPath + newName + (originName.contains(".") ? originName.substring(originName.lastIndexOf(".")) : "");
            } else {
                newPath = newPath + newName;
            }
        }
        File newFile = new File(newPath);

        // An existing target is never overwritten. It is reported as occupied before any copy
        // starts.
        if (newFile.exists()) {
            callback.run(GlobalCode.File.IO_EXCEPTION_FILE_TAKE_UP_PARAMS,
                    GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_FILE_TAKE_UP_PARAMS),
                    "");
            return;
        }
        try {
            // A directory is copied by creating the target folder, then handing each direct child
            // to copyDir or copyFile by its own type. The result of mkdirs is not checked.
            if (originFile.isDirectory()) {
                newFile.mkdirs();
                String[] filePath = originFile.list();
                for (int i = 0; i < filePath.length; i++) {
                    if ((new File(srcPath + File.separator + filePath[i])).isDirectory()) {
                        FileAccessor.getInstance().copyDir(srcPath + File.separator + filePath[i], newPath + File.separator + filePath[i]);

                    } else {
                        FileAccessor.getInstance().copyFile(srcPath + File.separator + filePath[i], newPath + File.separator + filePath[i]);
                    }
                }
            } else {
                FileAccessor.getInstance().copyFile(srcPath, newPath);
            }
            //删除文件或文件夹
            if (isDelete) {
                boolean isSuscess = FileAccessor.getInstance().deleteFile(originFile);
                if (!isSuscess) {
                    callback.run(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS,
                            GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS),
                            "");
                    return;
                }
            }
            // The reply describes the new entry, with isDirectory read from the file system after
            // the copy.
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("isDirectory", newFile.isDirectory());
            jsonObject1.put("name", newFile.getName());
            jsonObject1.put("remoteURL", FileAccessor.getInstance().convert2RelPath(newPath));
            jsonObject1.put("fullPath", newPath);
            callback.run(
                    "0",
                    "",
                    jsonObject1);
        } catch (Exception e) {
            callback.run(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS,
                    GlobalCode.File.getMsgByCode(GlobalCode.File.IO_EXCEPTION_OPERATE_FAILURE_PARAMS),
                    "");
            // The error is logged after the failure reply has been sent.
            LogHelper.err(FileNative.class, e.getMessage());
        }
    }
}
