/*
 * Shows and hides one shared, non-cancelable loading dialog through a process-wide singleton. It
 * reports to the caller's ICallback with code "0" after showing and after dismissing. show()
 * replaces any dialog still held, and dismiss() calls back and forgets the dialog only when one is
 * held.
 */
package com.velraria.nativeui.util;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.TextView;

import com.velraria.nativeui.R;
import com.obnozo.framework.callback.ICallback;

public class DialogUtil {
    Dialog progressDialog;

    public static DialogUtil getInstance() {

        // The holder class is initialized on the first call, which creates the instance lazily.
        return SingletonHolder.INSTANCE;
    }

    private DialogUtil() {

    }

    public void show(Activity activity, String msg, ICallback callback) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new Dialog(activity, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.dialog);
        progressDialog.setCancelable(false);

        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msgText = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        if (!TextUtils.isEmpty(msg)) {
            msgText.setText(msg);
        } else {
            // An empty or null msg falls back to this fixed loading text.
            msgText.setText("加载中，请稍后...");
        }
        progressDialog.show();
        // The callback runs right after the dialog is shown, not on any user action.
        callback.run("0", "", "");
    }

    public void dismiss(ICallback callback) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            callback.run("0", "", "");
            clear();
        }

    }

    public void clear() {
        progressDialog = null;
    }

    private static class SingletonHolder {
        private static final DialogUtil INSTANCE = new DialogUtil();
    }

}
