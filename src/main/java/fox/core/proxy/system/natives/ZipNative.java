/*
 * Runs zip and image compression requests from the bridge once storage read and write permissions
 * are granted. call asks PermissionHelper for both permissions and, on grant, passes the same
 * action, parameter and callback to invoke, which checks the parameter and hands the work to
 * ZipUtil; on refusal the callback gets code "2" with a permission message.
 */
package fox.core.proxy.system.natives;

import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.mini.proxy.R;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.cons.GlobalCode;
import fox.core.proxy.utils.ZipUtil;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.permission.PermissionCallback;
import fox.core.util.permission.PermissionHelper;

/**
 *	解压缩文件
 *    1. 解压 decompress
 *    2. 压缩 compress
 *    3. 压缩照片 compressImage
 */
public class ZipNative implements INative {


    /**
     * 申请存储权限，授权后执行对应的action
     *
     * @param callback 回调
     */
    @Override
    public void call(String action, String param, ICallback callback) {
        // The callback captures the request arguments, so no work starts until the permission
        // result arrives.
        PermissionCallback permissionCallback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(String[] permission) {
                ZipNative.this.invoke(action , param , callback);
            }

            @Override
            public void onPermissionDeclined(String[] permission) {
                callback.run("2" , ResourseUtil.getStringById(R.string.proxy_permission_no_file) , "");
            }
        };
        PermissionHelper.requestPermissions(new String[] {
                Manifest.permission.READ_EXTERNAL_STORAGE ,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        },
                new String[] { ResourseUtil.getStringById(R.string.read_phone_storage) , ResourseUtil.getStringById(R.string.write_phone_storage) } ,
                permissionCallback);
    }

    /**
     * An empty parameter is rejected for every action, including unknown ones, before the action
     * is looked at.
     */
    public void invoke(String action, String param, ICallback callback) {
        //参数是否有效
        if(TextUtils.isEmpty(param)) {
            callback.run(GlobalCode.Compress.COMPRESS_EXCEPTION_EMPTY_PARAMS, GlobalCode.Compress.getMsgByCode(GlobalCode.Compress.COMPRESS_EXCEPTION_EMPTY_PARAMS),"");
            return;
        }
        try {
            // compressImage runs ZipUtil.getBitmap on a new thread, while decompress and compress
            // run on the calling thread; an exception inside that thread does not reach the catch
            // below.
            if ("compressImage".equalsIgnoreCase(action)) {
                //压缩照片
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ZipUtil.getBitmap(param, callback);
                    }
                }).start();
            } else if ("decompress".equalsIgnoreCase(action)) {
                //解压缩
                ZipUtil.decompress(param, callback);
            } else if ("compress".equalsIgnoreCase(action)) {
                //压缩
                ZipUtil.compress(param, callback);
            } else {
                callback.run("2", "unknown action", "");
            }
        } catch (Exception ex) {
            // Failures from decompress or compress are logged and reported as code "2" with the
            // exception message.
            String msg = ex.getMessage();
            LogHelper.err(ZipNative.class, msg);
            callback.run("2", msg, "");
        }
    }

    @Override
    public void init(Context context) {

    }
}
