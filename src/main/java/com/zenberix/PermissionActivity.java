/*
 * Requests the permissions passed in the "requestList" extra, forwards the system result to the
 * PermissionsUtil singleton, and then finishes itself.
 */
package com.zenberix;

import android.app.Activity;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * 透明页：申请 PermissionsUtil 传来的权限，结果交回 PermissionsUtil 后关闭
 */
public class PermissionActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> requestList = getIntent().getStringArrayListExtra("requestList");
        // With nothing to request, the page closes at once and PermissionsUtil receives no result.
        if (requestList == null || requestList.isEmpty()) {
            finish();
            return;
        }
        ActivityCompat.requestPermissions(this, requestList.toArray(new String[0]),
                PermissionsUtil.REQUEST_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is forwarded first, and the page then closes whatever the outcome.
        PermissionsUtil.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
