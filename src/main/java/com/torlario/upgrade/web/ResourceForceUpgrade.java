/*
 * Runs a mandatory update. forceUpgrade creates a progress dialog and passes the data list to the
 * inherited upgrade method. Its listener retitles the dialog with the item count, resets and shows
 * it on each start, and refreshes it on progress. When everything finishes, onAllFinish calls
 * ResourceUpgradeManager.useNewVersionIfNeed, then on the UI thread closes the dialog and restarts
 * the app. An upgrade exception instead shows a non-cancellable alert whose only button restarts
 * the app.
 */
package com.torlario.upgrade.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.velraria.nativeui.dialog.YuAlertDialog;
import com.mini.obnozo_upgrade.R;
import com.obnozo.framework.facade.IPackageDownloadListener;
import com.torlario.upgrade.helper.DownloadProgressDialog;
import com.torlario.upgrade.util.FileUtil;

import fox.core.Platform;
import fox.core.util.ResourseUtil;

import java.util.List;

public class ResourceForceUpgrade extends ResourceUpgrade {

    public void forceUpgrade(List<ResourceEntity.Data> dataArray) {
        Context context = Platform.getInstance().getContext();
        // Casts the platform context to Activity and gives up silently when there is no context or
        // the activity is finishing.
        if(context == null || ((Activity)context).isFinishing()){
            return ;
        }
        progressDialog = new DownloadProgressDialog();
        upgrade(dataArray, new IPackageDownloadListener() {
            @Override
            public void onStart(int number, int total, long size) {
                if(progressDialog != null){
                    // Appends the counter to the title, so number 2 and total 5 produce the
                    // downloading text followed by "(2/5)".
                    String title = new StringBuilder(ResourseUtil.getStringById(R.string.upgrade_downloading))
                            .append("(").append(number).append("/").append(total).append(")").toString();
                    progressDialog.setTitle(title);
                    progressDialog.setTotalSize(size);
                    progressDialog.show();
                }
            }

            @Override
            public void onProgress(long total, long loaded, int number) {
                // Multiplies before dividing in long arithmetic, so the percentage is exact up to
                // truncation. For example 512000 loaded of 2048000 gives 51200000 / 2048000 = 25.
                int persent = (int) (loaded*100/(total)) ;
                if(progressDialog != null){
                    progressDialog.refreshDownloadInfo(persent,FileUtil.getPrintSize(loaded) + "/" + FileUtil.getPrintSize(total));
                }
            }

            @Override
            public void onError(String errorStr) {
            }

            @Override
            public void onAllFinish() {

            }
        });
    }

    @Override
    protected void onAllFinish(){
        // Runs on the calling thread before the UI work is posted, so the new version is in use
        // before the restart.
        ResourceUpgradeManager.useNewVersionIfNeed();
        Platform.getInstance().runOnUiThread(()->{
                if(progressDialog != null){
                    progressDialog.dissDialog();
                }
                Platform.getInstance().reStartApp();
        });

    }
    @Override
    protected void onUpgradeException(String errorStr){
        forceUpgradeExceptionTip();
    }
    /**
     * Static and package-visible so other classes in this package can show the same alert.
     */
    static void forceUpgradeExceptionTip(){
        Platform.getInstance().runOnUiThread(()->{
            Context context = Platform.getInstance().getContext();
            // Checked again inside the posted runnable because the activity may have started
            // finishing between posting and running.
            if(context == null || ((Activity)context).isFinishing()) return ;
            YuAlertDialog.Builder builder = new YuAlertDialog.Builder(context) ;
            builder.setTitle(context.getString(R.string.webupgrade_dialog_soft_upgrade_title))
                   .setMessage(context.getString(R.string.webupgrade_dialog_exception_dec))
                   .setCloseButtonEnable(false)
                   .setPositiveButton(R.string.webupgrade_dialog_exception_positive, (dialog, which) -> {
                            dialog.dismiss();
                            Platform.getInstance().reStartApp();
                    });
            Dialog dialog = builder.create() ;
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.show();
        });
    }
}
