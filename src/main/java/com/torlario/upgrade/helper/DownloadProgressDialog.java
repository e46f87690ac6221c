/*
 * Shows download progress in a modal dialog that cannot be cancelled, with a bar, a percentage
 * label that slides along the bar and a loaded/total size text. The constructor inflates the
 * layout from the platform context and builds the dialog straight away. setTotalSize resets the
 * display to zero, show and dissDialog open and close it, and refreshDownloadInfo updates it on
 * each progress callback. Once dissDialog has closed a showing dialog the reference is dropped, so
 * later show and setTitle calls on this instance do nothing.
 */
package com.torlario.upgrade.helper;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velraria.nativeui.dialog.YuAlertDialog;
import com.mini.obnozo_upgrade.R;
import com.torlario.upgrade.util.FileUtil;

import fox.core.Platform;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;

public class DownloadProgressDialog {
    private TextView tvProgressPercent;
    private ProgressBar progress;
    private TextView tvDownloadSize;
    private long totalSize;
    private Dialog mProgressDialog;

    public DownloadProgressDialog() {
        View view = View.inflate(Platform.getInstance().getContext(),
                R.layout.layout_download_progress, null);
        tvProgressPercent = view.findViewById(R.id.tvProgressPercent);
        progress = view.findViewById(R.id.progress);
        tvDownloadSize = view.findViewById(R.id.tv_total_size);
        YuAlertDialog.Builder builder = new YuAlertDialog.Builder(Platform.getInstance().getContext()).setTitle(
                ResourseUtil.getStringById(R.string.upgrade_downloading))
                .setCloseButtonEnable(false)
                .setView(view);
        mProgressDialog = builder.create() ;
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
        // Resets the view for a new file: zero percent, with "0KB" shown against the formatted
        // total.
        refreshDownloadInfo(0, "0KB" + "/" + FileUtil.getPrintSize(totalSize));
    }

    public void show() {
        try {
            LogHelper.info(DownloadProgressDialog.class, "show progressUpgradeDialog ");
            // Skips the call when the dialog is already on screen. Any exception from show is
            // swallowed, so a failed show leaves the dialog hidden without reporting anything.
            if (mProgressDialog != null && !mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }

        } catch (Exception e) {
        }
    }

    public void dissDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                // Dropping the reference makes this object single-use. A later show finds null and
                // returns, so a new DownloadProgressDialog is needed to display progress again.
                mProgressDialog = null;
            }
        } catch (Exception e) {
            mProgressDialog = null;
        }
    }

    public void refreshDownloadInfo(int persent, String curentProgress) {
        LogHelper.info(DownloadProgressDialog.class, "refreshDownloadInfo persent " + persent + " curentProgress " + curentProgress);
        tvProgressPercent.setText(persent + "%");
        tvDownloadSize.setText(curentProgress);
        progress.setProgress(persent);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvProgressPercent.getLayoutParams();
        // Centres the label on the end of the filled part of the bar. With a 400 px bar, 50
        // percent and a 60 px label: 400*50/100 - 30 = 170 px left margin.
        int marginLeft = (int) (progress.getWidth() * persent / 100f - tvProgressPercent.getWidth() / 2);
        // At low percentages the centred position goes negative, for example 5 percent gives 20 -
        // 30 = -10, so it is clamped to the bar's left edge.
        if (marginLeft < 0 ) marginLeft = 0;

        // Moves the label only if it would still end inside the bar. At 100 percent, 370 + 60 =
        // 430 exceeds 400, so the margin from the previous update is kept.
        if (tvProgressPercent.getWidth() + marginLeft < progress.getWidth()) {
            layoutParams.leftMargin = marginLeft;
        }
    }
    public void setTitle(String title){
        if (title != null && mProgressDialog != null){
            // Looks the title view up by the platform id android.R.id.title inside the built
            // dialog rather than through the builder.
            TextView titleTextView = (TextView)mProgressDialog.findViewById(android.R.id.title) ;
            titleTextView.setText(title);
        }
    }
}
