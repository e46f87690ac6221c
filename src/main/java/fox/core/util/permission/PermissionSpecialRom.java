/*
 * Tests whether runtime permissions actually work by trying each guarded operation: opening the
 * camera, requesting location updates, writing a file to external storage, starting an audio
 * recording, reading the device ID, and querying contacts and the call log. All probes except the
 * call-log one report through a RomPermissionCallBack. onCallBack carries the granted or denied
 * answer, and onException means the probe could not decide. The location probe answers later, from
 * a GPS status listener. The call-log probe returns a boolean directly.
 */
package fox.core.util.permission;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.hardware.Camera;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import fox.core.Platform;
import fox.core.util.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Android 异常Rom 权限检测
 */
public class PermissionSpecialRom {



    public static void hasCameraPermission(RomPermissionCallBack romPermissionCallBack) {
        Camera mCamera = null;
        try {
            // Camera.open throws a RuntimeException when the camera cannot be connected, and that
            // is reported as onException rather than as a denial.
            mCamera = Camera.open(0);
            // The answer is the Camera object's private mHasPermission flag, read by reflection.
            // If this Camera class has no such field, the result is onException.
            Field mPermissionResult = mCamera.getClass()
                    .getDeclaredField("mHasPermission");
            mPermissionResult.setAccessible(true);
            boolean isPermissionResult = (boolean) mPermissionResult
                    .get(mCamera);
            if (isPermissionResult) {
                romPermissionCallBack.onCallBack(true);
            } else {
                romPermissionCallBack.onCallBack(false);
            }
        } catch (NullPointerException ne) {
            // The NullPointerException clause has to stay above the RuntimeException clause
            // because it is a subclass. It is the only runtime failure reported as a plain false.
            LogHelper.info(PermissionSpecialRom.class, " NullPointerException " + ne.getMessage());
            romPermissionCallBack.onCallBack(false);
        } catch (RuntimeException re) {
            LogHelper.info(PermissionSpecialRom.class, " RuntimeException " + re.getMessage());
            romPermissionCallBack.onException();
        } catch (NoSuchFieldException noE) {
            LogHelper.info(PermissionSpecialRom.class, " RuntimeException " + noE.getMessage());
            romPermissionCallBack.onException();
        } catch (IllegalAccessException e) {
            LogHelper.info(PermissionSpecialRom.class, " IllegalAccessException " + e.getMessage());
            romPermissionCallBack.onException();

        } finally {
            // mCamera stays null when open failed, so only a camera that was really opened gets
            // released, whatever path was taken.
            if (mCamera != null)
                mCamera.release();
        }
    }


    /**
     * 定位权限判断:
     *
     * @param romPermissionCallBack
     */
    @SuppressLint("MissingPermission")
    public static void hasLocationPermission(RomPermissionCallBack romPermissionCallBack) {


        LocationManager locationManager = (LocationManager) Platform.getInstance().getApplicationBaseContext()
                .getSystemService(Context.LOCATION_SERVICE);
        try {
            String locationProvider;
            Criteria criteria = new Criteria();
            // An empty Criteria with enabledOnly true picks among enabled providers and may return
            // null. A null provider makes requestLocationUpdates throw, and the catch then reports
            // onException.
            locationProvider = locationManager.getBestProvider(criteria, true);
            // The listener ignores updates. It exists only so updates have a target that can be
            // removed once the answer is in.
            LocationListener locationListener = new LocationListener() {
                // 位置发生改变后调用
                public void onLocationChanged(Location location) {

                }

                // provider 的在可用、暂时不可用和无服务三个状态直接切换时触发此函数
                public void onStatusChanged(String provider, int status, Bundle extras) {

                }

                // provider 被enable时触发此函数，比如GPS被打开
                public void onProviderEnabled(String provider) {

                }

                // provider 被disable时触发此函数，比如GPS被关闭
                public void onProviderDisabled(String provider) {
                }
            };
            locationManager.addGpsStatusListener(new GpsStatus.Listener() {
                @Override
                public void onGpsStatusChanged(int state) {
                    // State 1 is GpsStatus.GPS_EVENT_STARTED. When GPS starts, access counts as
                    // granted and both listeners are removed, so later events send nothing. No
                    // other status produces a callback.
                    if (state == 1) {
                        romPermissionCallBack.onCallBack(true);
                        locationManager.removeUpdates(locationListener);
                        locationManager.removeGpsStatusListener(this);
                    }
                }
            });
            // 监听位置变化，不限时间间隔和距离
            locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
        } catch (Exception e) {
            LogHelper.info(PermissionSpecialRom.class, " exceptinion " + e.getMessage());
            romPermissionCallBack.onException();
        }
    }

    /***
     * 创建个小文件判断
     * 如果创建成功，删除文件并回调删除结果
     * <p>
     * 如果创建失败，回调异常
     */
    public static void hasStoragePermission(RomPermissionCallBack romPermissionCallBack) {
        // An existing file with this name at the external storage root is reused, not recreated.
        String storagePath = Environment
                .getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "permission.ymt";

        FileOutputStream fos = null;
        File file = new File(storagePath);
        try {
            if (!file.exists())
                file.createNewFile();
            // Opening the stream is the real write test. A refused open throws
            // FileNotFoundException, an IOException, and that reports onException rather than
            // false.
            fos = new FileOutputStream(file);
            // The value passed back is whether the delete succeeded, not whether the write did.
            boolean fileResult = file.delete();
            fos.flush();
            romPermissionCallBack.onCallBack(fileResult);
        } catch (IOException e) {
            e.printStackTrace();
            romPermissionCallBack.onException();

        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /***
     * 尝试开始录音，根据录音状态判断是否有录音权限
     */
    public static void hasRecordPermission(RomPermissionCallBack permissionCallback) {
        // 44100 Hz stereo 16-bit PCM with the minimum buffer for that format. Only startRecording
        // below is inside the try.
        final int SAMPLE_RATE_IN_HZ = 44100;
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ,
                AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        try {
            // startRecording throws IllegalStateException for a recorder that did not initialise.
            // The recorder is released before onException.
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            audioRecord.release();
            permissionCallback.onException();
            return;
        }
        // A start that returns without error can still leave the recorder stopped, so the
        // recording state decides the answer.
        if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            permissionCallback.onCallBack(false);
        } else {
            permissionCallback.onCallBack(true);
        }
        // The callback runs before stop and release, so the microphone is still held while it
        // executes.
        audioRecord.stop();
        audioRecord.release();
    }

    /**
     * Uses Platform's getContext. A SecurityException reports onException, and a null or empty
     * device ID reports false.
     */
    public static void hasStatePhoneStatePermission(RomPermissionCallBack permissionCallback) {
        Context ctx = Platform.getInstance().getContext();
        String iemi = "";
        try {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            iemi = tm.getDeviceId();
        } catch (SecurityException se) {
            permissionCallback.onException();
            return;
        }
        permissionCallback.onCallBack(!TextUtils.isEmpty(iemi));
    }

    /***
     * 联系人的读写权限 都不允许的时候 通过raw_contacts 是null 如果 有 都会 是有值
     * 只要判断读就行了 只要有一个权限就会有raw_contacts
     */
    public static void hasContactPHonePermission(RomPermissionCallBack romPermissionCallBack) {
        // Only contact_id is fetched, because any row is enough. An empty contacts store also
        // reports false.
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        Cursor cursor = null;
        try {
            cursor = Platform.getInstance().getApplicationBaseContext().getContentResolver().query(
                    uri, new String[]{"contact_id"}, null,
                    null, null);
            romPermissionCallBack.onCallBack(cursor != null && cursor.getCount() > 0);
        } catch (SecurityException se) {
            // SecurityException counts as a denial. Any other exception reports onException. The
            // cursor is closed on every path.
            romPermissionCallBack.onCallBack(false);
        } catch (Exception e) {
            e.printStackTrace();
            romPermissionCallBack.onException();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }

    /***
     * 获取通话记录判断
     * 没有权限不能获取通话记录
     * @return
     */
    @SuppressLint("MissingPermission")
    public static boolean hasCallLogPermission() {
        // Answers synchronously: true only when the call-log query returns at least one row. A
        // null cursor, an empty log or a SecurityException each give false, and the DATE DESC
        // order does not affect the result.
        ContentResolver cr = Platform.getInstance().getApplicationBaseContext().getContentResolver();
        String[] projection = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Photo.PHOTO_ID,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID};
        Cursor cur = null;
        try {
            cur = cr.query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls.DURATION, CallLog.Calls.TYPE,
                            CallLog.Calls.DATE, CallLog.Calls.NUMBER},
                    null,
                    null,
                    CallLog.Calls.DATE + " DESC");

            if (cur != null && cur.getCount() > 0) {
                return true;
            }
            return false;
        } catch (SecurityException se) {
            return false;
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

    }


}
