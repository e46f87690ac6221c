/*
 * Implements PermissionListener with empty methods, so subclasses override only the callbacks they
 * need.
 */
package com.zenberix;

import java.util.List;

public class OnPermsResultCallback implements PermissionListener {
    @Override
    public void onGranted() {

    }

    @Override
    public void onDenied(List<String> deniedList) {

    }

    @Override
    public void onNeverRemind(List<String> needRemindList) {

    }
}
