/*
 * Lets the user photograph their face and upload it as the stored face image. onCreate builds the
 * views and asks for camera permission; the button launches a camera app that writes to a file in
 * the external cache directory whose path is kept in cameraPath. onActivityResult hands that file
 * to compressImg, which compresses it on a worker thread, deletes the original and passes the
 * compressed file back to the UI thread for test. test base64-encodes the file, posts it, and
 * switches the screen to a success or failure state. isVerify, set by those upload callbacks,
 * decides whether the next button tap retakes the photo or closes the screen.
 */
package cn.com.torlario.yuoa.punch;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.com.torlario.yuoa.MyPictureFileProvider;
import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.YUOAConfig;
import cn.com.torlario.yuoa.punch.utils.BitmapUtil;
import cn.com.torlario.yuoa.utils.FileUtil;
import cn.com.torlario.yuoa.utils.ItServiceUtil;
import cn.com.torlario.yuoa.utils.LogUtil;
import cn.com.torlario.yuoa.utils.StatusBarUtils;
import cn.com.torlario.yuoa.utils.ToastUtil;
import cn.com.torlario.yuoa.view.loading.LoadingDialog;

import com.zenberix.OnPermsResultCallback;
import com.zenberix.PermissionsUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 人脸采集
 */
public class PhotoCaptureActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView mBack;
    private TextView mTitle;


    private ImageView mImgCa;
    private TextView mTip1Ca;
    private TextView mTip2Ca;
    private Button mTakePhoto;
    /**
     * Request code that onActivityResult checks to recognise the camera result.
     */
    private static int REQUEST_CAREMA = 111;//拍照时返回码
    /**
     * Set by takePicture just before the camera is launched and read back in onActivityResult;
     * empty until the first capture.
     */
    private String cameraPath = "";
    private Context mContext;
    /**
     * Set true only in the upload success callback and false in the failure callback; onClick
     * reads it to choose between closing and retaking.
     */
    boolean isVerify = false;//是否校验成功

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // 沉浸式状态栏+ 黑色字体
        StatusBarUtils.setDarkMode(this);
        StatusBarUtils.setColor(this, getResources().getColor(R.color.title_bar_bg));
        setContentView(R.layout.capture_activity);

        initView();

    }

    private void initView() {
        mBack = findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mTitle = findViewById(R.id.title);

        mTitle.setText("人脸采集");


        mImgCa = findViewById(R.id.ca_img);
        mTip1Ca = findViewById(R.id.ca_tip1);
        mTip2Ca = findViewById(R.id.ca_tip2);
        mTakePhoto = findViewById(R.id.takePhoto);
        mTakePhoto.setOnClickListener(this);

        mTip1Ca.setText("请本人操作，拍摄正面");
        mTip1Ca.setTextColor(getResources().getColor(R.color.color1));

        // Only the never-remind outcome has handling (a prompt dialog); onGranted is empty, so the
        // screen itself does not wait on the permission result.
        checkPerms();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.takePhoto) {
            // After a successful upload the button reads "返回", so a tap closes the screen;
            // otherwise the tips are reset and a new capture starts.
            if (isVerify) {
                finish();
            } else {
                mTip1Ca.setText("请本人操作，拍摄正面");
                mTip1Ca.setTextColor(getResources().getColor(R.color.color1));
                mTip2Ca.setText("");
                takePicture(this);
            }
        } else if (v.getId() == R.id.back) {
            finish();
        }
    }

    private void compressImg(File file) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // 把压缩后的数据存放到path中
                    String path = file.getParentFile().getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
                    File compressImage = BitmapUtil.compressImage(file.getAbsolutePath(), path);
                    // A null result means compression failed; the original file is kept, and the
                    // toast is posted to the UI thread because this runs on a worker thread.
                    if (compressImage == null) {
                        runOnUiThread(() -> ToastUtil.showToast(mContext, "图片压缩失败,请重新采集"));
                        return;
                    }
                    Log.e("TAG", "压缩后文件地址: " + compressImage.getPath());

                    //压缩之后删除之前未压缩的文件
                    if (compressImage != null) FileUtil.deleteFile(file);
                    // test creates a dialog and changes views, so it must run on the UI thread.
                    runOnUiThread(() -> {
                        test(compressImage);
                    });
                } catch (Exception e) {
                    // Any other exception is only printed, and the user sees no message.
                    e.printStackTrace();
                }
            }
        }.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture returns a result other than RESULT_OK, so nothing is compressed or
        // uploaded.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CAREMA) {
            Log.e("TAG", "拍照结果：" + cameraPath);

            compressImg(new File(cameraPath));
        }
    }

    public void takePicture(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // These extras ask for the front camera, autofocus and a plain UI; they are plain string
        // keys, not MediaStore constants.
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra("autofocus", true);
        intent.putExtra("fullScreen", false);
        intent.putExtra("showActionIcons", false);

        // 照片路径
        cameraPath = context.getExternalCacheDir().getPath() + "/" + System.currentTimeMillis() + ".jpg";
        File file = new File(cameraPath);

        Uri imgUriOri;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            imgUriOri = Uri.fromFile(file);
        } else {
            imgUriOri = MyPictureFileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUriOri);
        startActivityForResult(intent, REQUEST_CAREMA);
    }


    /**
     * Posts an empty parameter map and toasts either the error code with its message or the raw
     * response text.
     */
    private void isMoreVerifyCount() {
        Map<String, Object> params = new HashMap<>();
        String url = YUOAConfig.URL_BASE + "/torlarioClockApp/FaceRecognition/queryVerityCount";
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                runOnUiThread(() -> {
                    ToastUtil.showToast(mContext, "：" + errCode + errMsg);
                });
            }

            @Override
            public void onSucceed(String onResponse) {
                runOnUiThread(() -> {
                    ToastUtil.showToast(mContext, "" + onResponse);
                });
            }
        });
    }

    public void checkPerms() {
        String[] PERMISSIONS = {Manifest.permission.CAMERA};
        PermissionsUtil.getInstance().checkPermission(this, PERMISSIONS,
                new OnPermsResultCallback() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onNeverRemind(List<String> perms) {
                        PermissionsUtil.getInstance()
                                .showPromptDialog("权限提醒", "当前应用缺少必要的权限,请在设置里开启相应权限");
                    }
                });
    }

    /**
     * Created in test and dismissed either by the upload callbacks or in onDestroy.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a still-showing dialog from outliving its destroyed activity
        // window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * 上传人脸接口
     */
    private void test(File file) {
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setMessage("正在上传,请稍后...");
        loadingDialog.show();
        Map<String, Object> params = new HashMap<>();
        //获取文件后缀名称
        String name = file.getName();
        // Takes the text after the last dot, so "1712.jpg" gives "jpg"; with no dot, lastIndexOf
        // returns -1, and +1 makes it the whole name.
        String suffix = name.substring(name.lastIndexOf(".") + 1);
        params.put("fileType", "" + suffix);
        // The whole image travels in the request body as base64 text, together with its suffix.
        params.put("base64Code", cn.com.torlario.yuoa.punch.utils.FileUtil.fileToBase64(file));
        String url = YUOAConfig.URL_BASE + "torlarioClockApp/FaceRecognition/saveFace";
        ItServiceUtil.INSTANCE.post2(url, params, new ItServiceUtil.OnRequestCallBack() {
            @Override
            public void onFailed(int errCode, String errMsg) {
                LogUtil.e("onFailed:" + errCode, "" + errMsg);
                runOnUiThread(() -> {
                    // The callbacks' results reach the views through runOnUiThread.
                    isVerify = false;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    mImgCa.setImageResource(R.mipmap.ic_face_err);
                    mTip1Ca.setText("失败");
                    mTip1Ca.setTextColor(getResources().getColor(R.color.black));
                    mTip2Ca.setVisibility(View.VISIBLE);
                    mTip2Ca.setText("" + errMsg);
                    // isVerify is false here, so the relabelled button starts a new capture.
                    mTakePhoto.setText("重新采集");
                });
            }

            @Override
            public void onSucceed(String onResponse) {
                LogUtil.e("onSucceed:" + onResponse);
                runOnUiThread(() -> {
                    isVerify = true;
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    mImgCa.setImageResource(R.mipmap.ic_face_succ);
                    mTip1Ca.setText("完成");
                    mTip1Ca.setTextColor(getResources().getColor(R.color.colorBlue));
                    mTip2Ca.setVisibility(View.GONE);
                    // With isVerify now true, the next tap on this button finishes the activity
                    // through onClick.
                    mTakePhoto.setText("返回");
                });
            }
        });
    }
}
