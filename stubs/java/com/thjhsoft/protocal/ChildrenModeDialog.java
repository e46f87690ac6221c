/*
 * Stand-in for com.thjhsoft.protocal.ChildrenModeDialog (an authorization-agreement dialog library that no
 * registry serves): a non-themed agreement dialog with "agree" (IListener.opened) and "decline" (IListener.ignore).
 */
package com.thjhsoft.protocal;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

public class ChildrenModeDialog extends DialogFragment {

    public interface IListener {
        void opened();

        void ignore();
    }

    private IListener listener;

    public static ChildrenModeDialog newInstance() {
        return new ChildrenModeDialog();
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("授权协议")
                .setMessage("请阅读并同意《授权协议》后继续使用。")
                .setPositiveButton("同意", (dialog, which) -> {
                    if (listener != null) {
                        listener.opened();
                    }
                })
                .setNegativeButton("不同意", (dialog, which) -> {
                    if (listener != null) {
                        listener.ignore();
                    }
                })
                .create();
    }
}
