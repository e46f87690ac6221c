/*
 * Base activity that forwards every runtime-permission result to PermissionHelper after
 * AppCompatActivity's own handling. A subclass that overrides onRequestPermissionsResult must call
 * super, or PermissionHelper stops receiving results.
 */
package cn.com.torlario.yuoa.common;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import fox.core.util.permission.PermissionHelper;

/**
 * 应用内原生界面的基类
 */
public class MyBaseActivity extends AppCompatActivity {

    /**
     * 权限申请结果交给页面内的 Fragment（super）和 PermissionHelper
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
