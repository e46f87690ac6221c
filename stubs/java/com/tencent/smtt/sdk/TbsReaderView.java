/*
 * Stand-in for the Tencent TBS document reader view (com.tencent.smtt.sdk.TbsReaderView). In tbssdk 44286, the
 * only version Maven Central serves, its constructor throws "Current SDK not support TbsReaderView"; the reader
 * itself is part of the X5 core, a renderer this host does not have. This plain view lets the preview screen
 * run: it is an empty FrameLayout and preOpen answers false (no format can be rendered in the app), so callers
 * take their "open with another app" path. Only the members the app calls.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class TbsReaderView extends FrameLayout {

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    private final ReaderCallback callback;

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
        this.callback = callback;
    }

    /** Whether the reader can render this file type (e.g. "pdf"); without the X5 core none can. */
    public boolean preOpen(String fileType, boolean isLocal) {
        return false;
    }

    public void openFile(Bundle bundle) {
    }

    public void onStop() {
    }
}
