package com.obnozo.trace;

/**
 * Outcome callback for one send of tracked events or of a crash log.
 */
public interface OnListenerSendEvent {

    void onSuccess();

    void onFail();
}
