package fox.crash.java.application;

/**
 * Outcome callback for one crash-log upload started by sendCrashLog.
 */
interface OnListenerSendEvent {

    void onSuccess();

    void onFail();
}
