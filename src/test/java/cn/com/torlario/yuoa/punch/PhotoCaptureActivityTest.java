/*
 * Drives the face-photo screen under Robolectric. A button tap sends an image-capture intent, and
 * the takePhoto helper plays the camera app: it writes a JPEG to the file named by the intent's
 * output URI and replies RESULT_OK. The screen then uploads the picture, and the tests read the
 * stored face back from the punch server's records. Every test starts from a reset face document,
 * a fresh login and a granted camera permission. One test breaks the session key to reach the
 * failure text and the retake path, and another reaches the screen through the plugin router
 * instead.
 */
package cn.com.torlario.yuoa.punch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static cn.com.torlario.yuoa.punch.PunchTestSupport.login;
import static cn.com.torlario.yuoa.punch.PunchTestSupport.serverRecords;
import static cn.com.torlario.yuoa.punch.PunchTestSupport.serverState;
import static cn.com.torlario.yuoa.punch.PunchTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.com.torlario.yuoa.R;
import cn.com.torlario.yuoa.login.LoginUserInfo;

import com.alibaba.android.arouter.launcher.ARouter;
import com.obnozo.framework.facade.INative;

import fox.testing.RecordingCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

/**
 * Face photo collection: camera app into the FileProvider, compression, saveFace against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class PhotoCaptureActivityTest {
    /**
     * Kept for permission grants and for reading activities started from the application context
     * rather than from an activity.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A null faces document restores the shipped one, and the failure test relies on it
        // holding no faces once the upload is refused.
        serverState("{\"faces\":null}");
        login();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // FileProvider keeps the roots it resolved per process; the host gives every test new storage folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache map is a static field, so it is read with get(null) and emptied in place.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void photoIsCompressedAndSavedAsFace() throws Exception {
        // setup() drives the screen through create, start and resume, so its views and click
        // listeners exist before the first tap.
        PhotoCaptureActivity activity = Robolectric.buildActivity(PhotoCaptureActivity.class).setup().get();
        File photo = takePhoto(activity, 2000, 1500);

        // waitUntil idles the main looper every 20 ms for up to 15 s, which gives the upload's
        // callback a chance to post the result text.
        waitUntil(() -> "完成".equals(text(activity, R.id.ca_tip1)));
        assertFalse(photo.exists()); // the uncompressed original is deleted
        // The face is stored under the logged-in user's name, and only its file type is checked
        // here.
        JSONObject face = new JSONObject(serverRecords()).getJSONObject("faces").getJSONObject("zhangsan");
        assertEquals("jpg", face.getString("fileType"));
        // After a success the capture button turns into a return button, and tapping it finishes
        // the screen.
        assertEquals("返回", ((Button) activity.findViewById(R.id.takePhoto)).getText().toString());
        activity.findViewById(R.id.takePhoto).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedUploadShowsReasonAndOffersRetake() throws Exception {
        PhotoCaptureActivity activity = Robolectric.buildActivity(PhotoCaptureActivity.class).setup().get();
        // The key is a static field shared by the whole process, so it is saved here and restored
        // in the finally block even when waitUntil times out.
        String key = LoginUserInfo.torlarioEnceyKey;
        LoginUserInfo.torlarioEnceyKey = "expired0"; // the server no longer knows the session
        try {
            takePhoto(activity, 640, 480);
            waitUntil(() -> "失败".equals(text(activity, R.id.ca_tip1)));
        } finally {
            LoginUserInfo.torlarioEnceyKey = key;
        }
        // The server's refusal message is shown as the second tip line.
        assertEquals("用户未登录，请先登录", text(activity, R.id.ca_tip2));
        assertEquals("重新采集", ((Button) activity.findViewById(R.id.takePhoto)).getText().toString());
        // A refused upload must leave the faces document empty.
        assertTrue(new JSONObject(serverRecords()).getJSONObject("faces").length() == 0);

        activity.findViewById(R.id.takePhoto).performClick(); // retake opens the camera again
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void userPluginPhotoCaptureOpensTheScreenFromTheApplication() throws Exception {
        Robolectric.buildActivity(Activity.class).setup(); // plugins run over a page (Platform's top activity)
        // The ARouter path resolves to a provider implementing INative, and navigation() returns
        // that instance.
        INative plugins = (INative) ARouter.getInstance().build("/obnozo_custom_development/DevelopmentNative").navigation();
        plugins.call("photoCapture", "{\"nickName\":\"UserPlugin\",\"param\":\"{}\"}", new RecordingCallback());
        // The plugin starts the screen from the application context, so the intent is read from
        // the application's shadow and not from the page opened above.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoCaptureActivity.class.getName(), started.getComponent().getClassName());
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity
        // context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** Taps the button, plays the camera app: writes a JPEG where EXTRA_OUTPUT points and answers OK. */
    private static File takePhoto(PhotoCaptureActivity activity, int w, int h) throws Exception {
        activity.findViewById(R.id.takePhoto).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The screen passes its own FileProvider URI as EXTRA_OUTPUT, so the camera app writes
        // into the app's storage rather than returning pixels.
        Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("fox.app.yuoa.fileProvider", out.getAuthority());
        // The URI's last segment is used as a file name inside the external cache dir, so the file
        // written here is the one the screen later reads.
        File photo = new File(activity.getExternalCacheDir(), out.getLastPathSegment());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(0xE0, 0xB0, 0x90));
        try (FileOutputStream fos = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos);
        }
        // The reply carries no data because, with EXTRA_OUTPUT set, the picture exists only as the
        // file on disk.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        return photo;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
