/*
 * Entry helpers for the check-in feature: starting PunchCardActivity, requesting storage and
 * location permissions, loading an avatar image into a marker view, and prompting the user to turn
 * on GPS. Each method is static and independent of the others. checkEnableGPS uses BdMapUtil for
 * both the GPS check and the jump to settings.
 */
package cn.com.torlario.yuoa.punch.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.punch.PunchCardActivity;
import cn.com.torlario.yuoa.view.CircleImageView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenberix.OnPermsResultCallback;
import com.zenberix.PermissionsUtil;

import java.util.List;

public class PunchUtil {
    /**
     * 打开打卡界面
     * * @param cont activity 界面
     */
    public static void openPunchPage(Activity cont) {
        Intent intent = new Intent(cont, PunchCardActivity.class);
        cont.startActivity(intent);
    }

    /**
     * 检查读取sd和定位权限
     *
     * @param cont
     */
    public static void checkSelfPermission(Activity cont) {
        // A null activity returns without requesting anything.
        if (cont == null) {
            return;
        }

        String[] PERMISSIONS = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };
        // Nothing is done once permissions are granted. When the user has chosen never to be asked
        // again, a prompt tells them to enable the permissions in system settings.
        PermissionsUtil.getInstance().checkPermission(cont,
                PERMISSIONS, new OnPermsResultCallback() {
                    @Override
                    public void onGranted() {
                    }

                    @Override
                    public void onNeverRemind(List<String> perms) {
                        PermissionsUtil.getInstance().showPromptDialog("权限提醒", "当前应用缺少必要的权限,请在设置里开启相应权限");
                    }
                });
    }

    /**
     * 读取并设置头像
     * @param context
     * @param imgUrl
     * @param descriptor
     */
    public static void loadLocAvator(Context context,String imgUrl,BitmapDescriptor descriptor){
        // The one-element array lets the anonymous callback assign a value captured from this
        // method. The assignment happens later, when Glide delivers the image, and usually after
        // this method has returned.
        final BitmapDescriptor[] pic = {descriptor};
        View markerView = LayoutInflater.from(context).inflate(R.layout.view_location_avator,null);
        CircleImageView iv = markerView.findViewById(R.id.loc_avator);
        Glide.with(context).load(imgUrl).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                iv.setImageDrawable(resource);
                // fromView captures the inflated view as it looks at that moment, so the image
                // must be set on iv first.
                pic[0] = BitmapDescriptorFactory.fromView(markerView);
            }
        });
    }


    /**
     * 检查GPS是否开启，未开启时提示跳转设置界面
     */
    public static void checkEnableGPS(Context context) {
        // A null context returns without checking anything.
        if (context == null) {
            return;
        }
        boolean enable;

        enable = BdMapUtil.getGpsStatus(context);

        // Only GPS is checked, so the prompt appears even while network location is on. Cancel
        // just closes the dialog; confirm closes it and opens the location settings.
        if (!enable) {
            new AlertDialog.Builder(context).setTitle("")
                    .setMessage("打卡需要开启定位功能\n是否跳转设置界面?")
                    .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                    .setPositiveButton("确定", (dialog, which) -> {
                        dialog.dismiss();
                        BdMapUtil.goToOpenGps(context);
                    })
                    .create()
                    .show();
        }
    }
}
