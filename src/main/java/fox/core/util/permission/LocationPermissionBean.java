/*
 * Mutable flags that a permission probe's callbacks and its timer share, recording whether the
 * check is still pending, granted, or failed.
 */
package fox.core.util.permission;

public class LocationPermissionBean {
    /**
     * 权限请求中
     */
    boolean permissioning = true;
    /**
     * 是否有权限
     */
    boolean hasPermission = false;
    /**
     * 抛出异常
     */
    boolean exceptioned = false;

}
