/*
 * Receives the permission results that an activity passes on from its onRequestPermissionsResult.
 */
package fox.core;

/**
 * 转交界面的权限申请结果
 */
public interface PermissionListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
