/*
 * Offers an optional update through a dialog that cannot be cancelled. The positive button passes
 * the stored list to a new ResourceForceUpgrade, so the update then follows the mandatory path
 * with progress, restart and error alert. The negative button runs the inherited upgrade on this
 * instance with the same progress-dialog handling. Here onAllFinish closes the dialog and restarts
 * the app only when progressDialog is set, and upgrade exceptions are ignored.
 */
package com.torlario.upgrade.web;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.velraria.nativeui.dialog.YuAlertDialog;
import com.mini.obnozo_upgrade.R;
import com.obnozo.framework.facade.IPackageDownloadListener;
import com.torlario.upgrade.util.FileUtil;

import fox.core.Platform;
import fox.core.util.ResourseUtil;

import java.util.List;

public class ResourceSoftUpgrade extends ResourceUpgrade {
    /**
     * Stored so the button lambdas, which run later, use the list given to softUpgrade.
     */
    private List<ResourceEntity.Data> datas;
    public void softUpgrade(List<ResourceEntity.Data> dataArray) {
        this.datas = dataArray;
        showSoftUpgradeDialog();
    }
    void showSoftUpgradeDialog(){
        Context context = Platform.getInstance().getContext();
        if(context == null || ((Activity)context).isFinishing()) return ;

        YuAlertDialog.Builder builder = new YuAlertDialog.Builder(context) ;
        builder.setTitle(context.getString(R.string.webupgrade_dialog_soft_upgrade_title))
                .setMessage(context.getString(R.string.webupgrade_dialog_soft_upgrade_content))
                .setCloseButtonEnable(false)
                .setPositiveButton(R.string.webupgrade_dialog_soft_upgrade_positive, (dialog, which) -> {
                     // forceUpgrade reads the current context itself and may return without doing
                     // anything if the activity is finishing.
                     new ResourceForceUpgrade().forceUpgrade(datas);
                     dialog.dismiss();
                })
                .setNegativeButton(R.string.webupgrade_dialog_soft_upgrade_negtive, (dialog, which) -> {
                     // Runs on this instance, so completion goes to this class's onAllFinish and
                     // onUpgradeException rather than the mandatory-path ones.
                     upgrade(datas, new IPackageDownloadListener() {
                        @Override
                        public void onStart(int number, int total, long size) {
                            if (progressDialog != null) {
                                String title = new StringBuilder(ResourseUtil.getStringById(R.string.upgrade_downloading))
                                        .append("(").append(number).append("/").append(total).append(")").toString();
                                progressDialog.setTitle(title);
                                progressDialog.setTotalSize(size);
                                progressDialog.show();
                            }
                        }

                        @Override
                        public void onProgress(long total, long loaded, int number) {
                            // Same truncating percentage as the mandatory path: 512000 of 2048000
                            // bytes gives 25.
                            int persent = (int) (loaded * 100 / (total));
                            if (progressDialog != null) {
                                progressDialog.refreshDownloadInfo(persent, FileUtil.getPrintSize(loaded) + "/" + FileUtil.getPrintSize(total));
                            }
                        }

                        @Override
                        public void onError(String errorStr) {
                        }

                        @Override
                        public void onAllFinish() {

                    }
                });
                    // Dismisses the choice dialog right after the upgrade call returns.
                    dialog.dismiss();
                });
        Dialog dialog = builder.create() ;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onAllFinish() {
        Platform.getInstance().runOnUiThread(()->{
            if (progressDialog != null) {
                progressDialog.dissDialog();
                // The restart sits inside the null check, so without a progress dialog the update
                // finishes without restarting.
                Platform.getInstance().reStartApp() ;
            }
        });
    }

    @Override
    protected void onUpgradeException(String errorStr) {

    }


}
