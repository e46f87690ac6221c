/*
 * Receives a code and message when a fingerprint operation succeeds or fails.
 */
package fox.core.finger;

/**
 * 指纹操作结果回调
 */
public interface IFingerCallBack {

    void onSuccess(String code, String msg);

    void onFaild(String code, String msg);
}
