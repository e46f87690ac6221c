/*
 * Downloads, verifies and unpacks offline web-resource packages, staging each one into its own
 * directory next to the live module directory. upgrade builds one download task per package entry
 * and pushes them into a single task pool, which runs on a background thread. Each task's onFinish
 * checks the zip's MD5, unpacks it (over a copy of the current module for incremental packages),
 * removes the files listed in the package's version.manifest, and records the staged offId through
 * ResourceVersionManager.writeCacheVersion. Listener progress, error and finish callbacks are
 * posted to the UI thread, while the abstract hooks let subclasses react to failures and
 * completion.
 */
package com.torlario.upgrade.web;

import android.text.TextUtils;

import com.obnozo.framework.facade.IPackageDownloadListener;
import com.torlario.upgrade.apk.AllPackageUpgrade;
import com.torlario.upgrade.helper.DownloadProgressDialog;
import com.torlario.upgrade.helper.OrderDownloadListener;
import com.torlario.upgrade.helper.OrderDownloadTask;
import com.torlario.upgrade.helper.OrderDownloadTaskPool;
import com.torlario.upgrade.util.FileUtil;
import com.torlario.upgrade.util.OffUpdateStateUtil;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.threadpool.YuExecutors;
import fox.core.util.GZIPUtil;
import fox.core.util.IOUtil;
import fox.core.util.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源更新类
 */

public abstract class ResourceUpgrade{

    /**
     * Values of offType: only INCREMENT_UPGRADE (1) triggers copying the module's current files
     * into the staging directory before unzipping, so the package overlays them.
     */
    private static final int INCREMENT_UPGRADE = 1;
    private static final int ALL_UPGRADE = 2;
    /**
     * upgradeFlag values for which a download error also calls onUpgradeException; flag "0"
     * entries are dropped before reaching here by ResourceUpgradeManager.handleUpgrade.
     */
    static final String FORCE_UPGRADE_FLAG = "1";
    static final String SOFT_UPGRADE_FLAG = "2";
    DownloadProgressDialog progressDialog = null;

    public void upgrade(final List<ResourceEntity.Data> datas, final IPackageDownloadListener listener){
        // With nothing to download, only the listener's onAllFinish runs; the subclass hook
        // onAllFinish is not called on this path.
        if (datas == null || datas.size() < 1) {
            listener.onAllFinish();
            return;
        }
        // Tasks are pushed in list order, and the pool is started only after every task is pushed,
        // from the executor call at the end of this method.
        OrderDownloadTaskPool pool = new OrderDownloadTaskPool();
        int size = datas.size();
        for (int i = 0; i < size; i++) {
            final ResourceEntity.Data data = datas.get(i);
            // Download target inside the cache dir, e.g. moduleNm "home" and offId 12 give
            // <cacheDir>/home_12.zip.
            StringBuilder builder = new StringBuilder(FileAccessor.getInstance().getCacheDir());
            String saveFilePath = builder.append(File.separator)
                    .append(data.moduleNm).append("_")
                    .append(data.offId).append(".zip").toString();
            final String offId = String.valueOf(data.getOffId());
            final String md5 = data.getMd5();
            final String moduleNm = data.getModuleNm();
            final int offType = data.getOffType();
            OrderDownloadTask task = new OrderDownloadTask(data.offUrl,
                    Platform.getInstance().getContext(),saveFilePath);
            // One-based position reported to listener.onStart, e.g. the second of three packages
            // reports current 2, size 3.
            final int current = i + 1;
            task.setOrderDownloadListener(new OrderDownloadListener() {
                @Override
                public void onStart(final long totalSize) {
                    LogHelper.info(ResourceUpgradeManager.class, "DownloadTask start ");
                    Platform.getInstance().runOnUiThread(() -> {
                        listener.onStart(current, size, totalSize);
                    });
                }

                @Override
                public void onProgress(final long totalSize, final long currentSize, final int order) {
                    LogHelper.info(AllPackageUpgrade.class, "onProgress download apk  currentSize = " + currentSize);
                    Platform.getInstance().runOnUiThread(() -> {
                        listener.onProgress(totalSize, currentSize, order);
                    });
                }

                @Override
                public boolean onFinish(String absFilePath) {
                    File cacheFile = new File(absFilePath);
                    if(!cacheFile.exists()){
                        OffUpdateStateUtil.setState(3, 0,"");
                        return false;
                    }
                    OffUpdateStateUtil.setState(3, 1,"");
                    // md5码校验
                    if (!FileUtil.digestMD5Check(cacheFile, md5)) {
                        FileAccessor.getInstance()
                                .deleteFile(cacheFile);
                        OffUpdateStateUtil.setState(4, 0,"");
                        return false;
                    }
                    // Staging directory beside the live module, e.g. <www>/home_12 while the live
                    // files stay in <www>/home.
                    StringBuilder builder = new StringBuilder(FileAccessor.getInstance().getRelWwwDir());
                    String outCacheDirString = builder.append(File.separator)
                            .append(moduleNm).append("_")
                            .append(offId)
                            .toString();
                    // 创建离线包解压目录
                    File outCacheDir = new File(FileAccessor.getInstance().convert2AbsFullPath(outCacheDirString));
                    File wwwDir = new File(FileAccessor.getInstance().convert2AbsFullPath(FileAccessor.getInstance().getRelWwwDir()));
                    // Both the staging dir and the live module dir, built from server-supplied
                    // moduleNm and offId, must resolve strictly below the www dir; otherwise the
                    // zip is deleted and nothing is unpacked.
                    if (!isInsideDir(wwwDir, outCacheDir) || !isInsideDir(wwwDir, new File(wwwDir, moduleNm))) {
                        FileAccessor.getInstance().deleteFile(cacheFile);
                        OffUpdateStateUtil.setState(4, 0,"");
                        return false;
                    }
                    if (!outCacheDir.exists()) {
                        outCacheDir.mkdirs();
                    }
                    if (INCREMENT_UPGRADE == offType) {
                        // 将原离线包文件拷贝到增量更新目录
                        StringBuilder oldBuilder = new StringBuilder(FileAccessor.getInstance().convert2AbsFullPath(FileAccessor.getInstance().getRelWwwDir()));
                        String oldDirString = oldBuilder.append(File.separator).append(moduleNm).toString();
                        // Incremental packages only carry changes, so the current module files are
                        // copied in first and the unzip below overwrites them.
                        FileUtil.copyFolder(oldDirString, outCacheDir.getAbsolutePath());
                    }
                    boolean isUnzipSuccess = false;
                    // Unpacking is tried with GBK entry names first, and any exception causes a
                    // second attempt with UTF-8.
                    try {
                        GZIPUtil.unzipFile(cacheFile, outCacheDir, "GBK");
                        isUnzipSuccess = true;
                    } catch (Exception e) {
                        try {
                            GZIPUtil.unzipFile(cacheFile, outCacheDir, "UTF-8");
                            isUnzipSuccess = true;
                        } catch (IOException ie) {
                            ie.printStackTrace();
                        }
                    }
                    if (!isUnzipSuccess) {
                        OffUpdateStateUtil.setState(4, 0,"");
                        return false;
                    }
                    OffUpdateStateUtil.setState(4, 1,"");
                    // The zip is deleted only after a successful unzip; failed unzips return
                    // earlier and leave it in the cache dir.
                    FileAccessor.getInstance().deleteFile(cacheFile);
                    // If the archive holds a top-level folder named after the module, its contents
                    // are copied up one level into the staging dir and the folder is removed, so
                    // both archive layouts end up flat.
                    File incrementDir = new File(outCacheDir.getAbsolutePath() + File.separator + moduleNm);
                    if (incrementDir.exists()) {
                        // 若是增量更新，需要将解压包拷贝到当前目录
                        if (!FileUtil.copyFolder(incrementDir.getAbsolutePath(),
                                outCacheDir.getAbsolutePath())) {
                            OffUpdateStateUtil.setState(5, 0,"");
                            return false;
                        }
                        OffUpdateStateUtil.setState(5, 1,"");
                        FileUtil.deleteDir(incrementDir.getAbsolutePath());
                    }
                    //读取配置文件,删除不需要的文件
                    String manifestFileName = "version.manifest";
                    String versionManifestPath = outCacheDir.getAbsolutePath() + File.separator + manifestFileName;
                    // Each manifest line is a path relative to the staging dir naming a file to
                    // remove after unpacking.
                    ArrayList<String> deleteFileList = getDeleteFileList(versionManifestPath);
                    if (deleteFileList != null && deleteFileList.size() > 0) {
                        for (String deleteFilePath : deleteFileList) {
                            File targetFile = new File(outCacheDir.getAbsolutePath(), deleteFilePath);
                            // Entries that resolve outside the staging dir, such as ones using
                            // "..", are skipped.
                            if (!isInsideDir(outCacheDir, targetFile)) {
                                continue;
                            }
                            if (targetFile.exists()) {
                                targetFile.delete();
                            }
                        }
                    }
                    //处理版本号
                    ResourceVersionManager.writeCacheVersion(moduleNm, offId);
                    return true;
                }

                @Override
                public void onError(String errorMsg) {
                    // Forced ("1") or soft ("2") packages notify the subclass before the error is
                    // forwarded to the listener.
                    if (FORCE_UPGRADE_FLAG.equals(data.upgradeFlag) || SOFT_UPGRADE_FLAG.equals(data.upgradeFlag)) {
                        onUpgradeException(errorMsg);
                    }
                    Platform.getInstance().runOnUiThread(() -> {
                        listener.onError(errorMsg);
                    });
                }

                @Override
                public void onAllFinish() {
                    // The listener is notified on the UI thread, while the subclass hook runs on
                    // the calling thread.
                    Platform.getInstance().runOnUiThread(() -> {
                        listener.onAllFinish();
                    });
                    ResourceUpgrade.this.onAllFinish();
                }
            });
            pool.push(task);
        }
        YuExecutors.getInstance().execute(() -> {
            pool.start();
        }, "webResourceDownload");
    }

    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first; e.g. base /w and
     * target /w/a_1 gives true, while /w itself or /wx gives false, because the separator is
     * appended. Any IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null when the path is empty or the manifest does not exist, otherwise the trimmed
     * non-empty lines read as UTF-8; a read error returns the lines read before it.
     */
    private ArrayList<String> getDeleteFileList(String versionManifestPath) {
        if(TextUtils.isEmpty(versionManifestPath)){
            return null;
        }
        File file = new File(versionManifestPath);
        if(!file.exists()){
            return null;
        }
        ArrayList<String> deleteFileList = new ArrayList<String>();
        InputStream inputStream = null;
        InputStreamReader isr = null;
        BufferedReader reader = null;
        try {
            inputStream = new FileInputStream(file);
            isr = new InputStreamReader(inputStream,"UTF-8");
            reader = new BufferedReader(isr);
            String line = null;
            while ((line = reader.readLine()) != null) {
                String temp = line.trim();
                if(temp.length() ==0){
                    continue;
                }
                deleteFileList.add(line.trim());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            IOUtil.close(inputStream);
            IOUtil.close(isr);
            IOUtil.close(reader);
        }
        return deleteFileList;
    }

    /**
     * Called only for forced or soft packages whose download reports an error.
     */
    protected abstract void onUpgradeException(String callbackStr);

    /**
     * Called after the listener's onAllFinish has been posted, when the pool reports that all
     * tasks are done.
     */
    protected abstract void onAllFinish();

}
