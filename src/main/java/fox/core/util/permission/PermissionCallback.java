/*
 * Receives the outcome of a permission request as two lists: the granted names and the declined
 * names.
 */
package fox.core.util.permission;

/**
 * 权限申请结果回调
 */
public interface PermissionCallback {
    void onPermissionGranted(String[] permissions);

    void onPermissionDeclined(String[] permissions);
}
