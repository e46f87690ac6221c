/*
 * Keeps one static listener and forwards every setState call to it. States are dropped while no
 * listener is set, and each setStateListener call replaces the previous listener. serErrMsg is a
 * static string shared by all callers.
 */
package com.torlario.upgrade.util;

public class OffUpdateStateUtil {

    private static OnUpdateStateListener mStateListener;
    public static String serErrMsg = "";

    public static void setStateListener(OnUpdateStateListener stateListener) {
        mStateListener = stateListener;
    }

    public static void setState(int offId, int state, String resultData) {
        if (mStateListener != null) {
            mStateListener.onUpdateState(offId, state, resultData);
        }
    }

    public interface OnUpdateStateListener {
        public void onUpdateState(int offId, int state, String resultData);
    }
}
