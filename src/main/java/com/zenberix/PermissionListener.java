package com.zenberix;

import java.util.List;

/**
 * For one result, onNeverRemind may follow onDenied with overlapping permissions.
 */
public interface PermissionListener {

    /**
     * 用户授予权限
     */
    void onGranted();

    /**
     * 用户禁止权限
     * @param perList 禁止权限集
     */
    void onDenied(List<String> perList);

    /**
     * 用户不再提示
     * @param perList 不再提示权限集
     */
    void onNeverRemind(List<String> perList);
}
