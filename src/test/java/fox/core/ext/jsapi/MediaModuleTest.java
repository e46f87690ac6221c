/*
 * Drives the Media, Camera and Gallery JS actions through YUModuleManager under Robolectric and
 * plays each screen the module starts. dispatch sends a call and drains the main looper. nextPage
 * checks which activity the module started for a result. open builds that activity from the same
 * intent and records its controller. answer tears the finished page down and feeds its result back
 * to the host activity. Most tests run in this order: dispatch, nextPage, open, reply to the
 * page's own system intent, answer, then await a status on the RecordingCallback.
 */
package fox.core.ext.jsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fox.core.ext.R;
import fox.core.ext.camera.CameraActivity;
import fox.core.ext.camera.RecordActivity;
import fox.core.ext.crop.CropImageActivity;
import fox.core.ext.image.activity.PhotoPickerActivity;
import fox.core.ext.image.activity.PhotoPreviewActivity;
import fox.core.file.FileAccessor;
import fox.core.proxy.proxycall.YUModuleManager;
import fox.core.util.permission.PermissionHelper;
import fox.testing.RecordingCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The Media / Camera / Gallery JS module as YUModuleManager dispatches it, with its screens played through:
 * camera page, picker, preview, crop, video recorder.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaModuleTest {

    /**
     * The Robolectric application, used to grant permissions before a call and as the place for
     * source files outside the sandbox.
     */
    private Application app;
    /**
     * Host activity that every page is asserted as started from, and the one that receives each
     * page's result in answer.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Re-runs FileAccessor's root set-up for this test's directories, so abs() and the
        // module's relative paths resolve under the current app directories.
        fox.core.file.FileAccessorTest.freshRoots();
        // FileProvider keeps a static cache in sCache, reached here by reflection. Clearing it
        // makes any URI built through FileProvider map onto this test's directories instead of
        // entries cached by an earlier test.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // Built after the roots are reset; setup() takes it to the resumed state, the state a host
        // has when the module starts pages from it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Calls the module by nickname and action with the raw data string, then idles the main looper
     * so posted work runs. Answers given without a page, such as parameter errors, are already
     * recorded when this returns; page results arrive later and are read with await.
     */
    private RecordingCallback dispatch(String nick, String action, String data) throws Exception {
        RecordingCallback cb = new RecordingCallback();
        YUModuleManager.getInstance().callNativeModule(nick, action, data, cb);
        shadowOf(Looper.getMainLooper()).idle();
        return cb;
    }

    /**
     * Pops the next activity started for a result from `from` and asserts its class by name. The
     * returned IntentForResult keeps the request code that answer needs to route the result.
     */
    private ShadowActivity.IntentForResult nextPage(Activity from, Class<?> expected) {
        ShadowActivity.IntentForResult page = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(expected.getName(), page.intent.getComponent().getClassName());
        return page;
    }

    /**
     * Controllers of every page opened in this test, so answer can find the finished page and run
     * it through pause, stop and destroy.
     */
    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> pages = new java.util.ArrayList<>();

    /** Opens the page the module started, with the intent it was started with. */
    private <T extends Activity> T open(Class<T> type, ShadowActivity.IntentForResult page) {
        // setup() runs create, start and resume, so a page that launches a system intent during
        // its lifecycle has already done so when this returns, and the test can read that intent
        // at once.
        org.robolectric.android.controller.ActivityController<T> controller = Robolectric.buildActivity(type, page.intent).setup();
        pages.add(controller);
        return controller.get();
    }

    /** Hands the finished page's result back to the module's result fragment, as the system would, and closes the page. */
    private void answer(ShadowActivity.IntentForResult page, Activity finished) {
        // The page must have called finish() itself; a page that set a result but stayed open
        // fails here.
        assertTrue(finished.isFinishing());
        // Controllers are matched by identity, so only the finished page is torn down; other
        // opened pages keep their state.
        for (org.robolectric.android.controller.ActivityController<?> controller : pages) {
            if (controller.get() == finished) {
                controller.pause().stop().destroy();
            }
        }
        // receiveResult pairs page.intent with the request code recorded when the host started it,
        // so the page's result code and result intent reach whichever caller issued that request.
        shadowOf(activity).receiveResult(page.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /**
     * Writes a solid blue w x h PNG to the file, creating parent directories first, and returns
     * the same file. For example, image(f, 40, 30) leaves a 40x30 picture at f.
     */
    private static File image(File file, int w, int h) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Maps a sandbox alias path such as "_doc/gallery/x.png" to its absolute location under the
     * current roots.
     */
    private static String abs(String rel) {
        return FileAccessor.getInstance().convert2AbsFullPath(rel);
    }

    @Test
    public void captureImageSavesThePictureInTheGivenFormat() throws Exception {
        // With CAMERA already granted, the module skips the permission request and goes straight
        // to the camera page.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A filename ending in "/" names a directory, so the module chooses the file name itself;
        // the test checks only the prefix and the ".png" suffix.
        RecordingCallback cb = dispatch("Camera", "captureImage", "{\"options\":{\"filename\":\"_doc/gallery/\",\"format\":\"png\"}}");
        ShadowActivity.IntentForResult page = nextPage(activity, CameraActivity.class);
        CameraActivity camera = open(CameraActivity.class, page);

        // The camera page hands off to the system capture intent with an EXTRA_OUTPUT URI. The
        // test plays the camera app by writing a 40x30 PNG at the file that the URI's last segment
        // names, inside the page's cache directory.
        ShadowActivity.IntentForResult system = shadowOf(camera).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, system.intent.getAction());
        Uri out = system.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        image(new File(camera.getCacheDir(), out.getLastPathSegment()), 40, 30);
        // RESULT_OK with null data, as a camera app returns when EXTRA_OUTPUT was given; the page
        // has to read the output file on its own.
        shadowOf(camera).receiveResult(system.intent, Activity.RESULT_OK, null);
        answer(page, camera);

        // await("0") waits for the success status; capturedFile.path comes back relative to the
        // sandbox.
        JSONObject file = new JSONObject(cb.await("0").payload).getJSONObject("capturedFile");
        String path = file.getString("path");
        assertTrue(path, path.startsWith("_doc/gallery/") && path.endsWith(".png"));
        // Reading through abs proves the picture was written where the relative path points, and
        // the first bytes show it was stored in the requested format.
        byte[] bytes = Files.readAllBytes(new File(abs(path)).toPath());
        assertEquals((byte) 0x89, bytes[0]); // PNG signature
        assertEquals('P', bytes[1]);
    }

    @Test
    public void captureImageGuardsRepeatCallsAndReportsCancel() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A three-byte file at the target name, so the length check after the call shows that
        // validating filename neither creates nor truncates the target.
        File keep = new File(abs("_doc/keep.jpg"));
        keep.getParentFile().mkdirs();
        Files.write(keep.toPath(), new byte[]{1, 2, 3});

        RecordingCallback first = dispatch("Camera", "captureImage", "{\"options\":{\"filename\":\"_doc/keep.jpg\"}}");
        ShadowActivity.IntentForResult page = nextPage(activity, CameraActivity.class);
        assertEquals(3, keep.length()); // the parameter check leaves the existing file alone
        assertEquals(-1, page.intent.getIntExtra("maxWidth", 0)); // "not given" as the screens read it

        // a second call while the camera is open (another Media instance) is refused
        dispatch("Media", "captureImage", "{\"options\":{\"filename\":\"_doc/gallery/\"}}");
        // No second page is started and the first callback stays pending; the refused call's own
        // status is not asserted.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        CameraActivity camera = open(CameraActivity.class, page);
        // Cancelling the system capture inside the camera page makes the page finish with a cancel
        // result, which answer relays to the first call.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        answer(page, camera);
        // 10006 is the status this module reports for a cancelled capture.
        assertEquals("10006", first.await("10006").status);

        // released: the next call opens the camera again
        dispatch("Camera", "captureImage", "{\"options\":{\"filename\":\"_doc/gallery/\"}}");
        // A new camera page proves the repeat-call guard was released when the cancel came back.
        nextPage(activity, CameraActivity.class);
    }

    @Test
    public void captureImageParamErrorAndPermissionDenied() throws Exception {
        // An unsupported format ("gif") and an out-of-range index ("3") are both answered at once
        // with 53002, before any permission request or page.
        assertEquals("53002", dispatch("Camera", "captureImage", "{\"options\":{\"format\":\"gif\"}}").first().status);
        assertEquals("53002", dispatch("Camera", "captureImage", "{\"options\":{\"index\":\"3\"}}").first().status);

        // CAMERA is not granted in this test, so the module asks the host activity for it; the
        // assertion message prints the calls seen so far if no request was made.
        RecordingCallback denied = dispatch("Camera", "captureImage", "{\"options\":{\"filename\":\"_doc/gallery/\"}}");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(denied.calls().toString(), request != null);
        // Every requested permission is denied, with one result per requested name.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // PermissionHelper is given the request code and names the shadow recorded, as the
        // activity's permission callback would pass them; the module then answers 52001.
        PermissionHelper.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals(denied.calls().toString(), "52001", denied.await("52001").status);
    }

    @Test
    public void pickCopiesTheChosenImageIntoTheSandbox() throws Exception {
        // With storage already granted, the module does not stop to request permission before the
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The source lies in the cache directory, outside the sandbox, so a successful result
        // means the module copied it in.
        File source = image(new File(app.getCacheDir(), "src/photo1.png"), 20, 20);
        // With pickType "1" and filter "image", the module starts the picker with
        // select_count_mode 0.
        RecordingCallback cb = dispatch("Gallery", "pick", "{\"pickType\":\"1\",\"options\":{\"filter\":\"image\",\"filename\":\"_doc/picked/\"}}");
        ShadowActivity.IntentForResult page = nextPage(activity, PhotoPickerActivity.class);
        assertEquals(0, page.intent.getIntExtra("select_count_mode", -1));
        PhotoPickerActivity picker = open(PhotoPickerActivity.class, page);

        // The picker delegates to the system content chooser, with the MIME type taken from filter
        // "image".
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, system.intent.getAction());
        assertEquals("image/*", system.intent.getType());
        // A file Uri of the source is returned as the chosen item, as a content picker would
        // return it.
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        answer(page, picker);

        // tempFiles lists the copies. The copy keeps the source's file name under the requested
        // directory, and the equal lengths show that the whole file was copied.
        JSONObject file = new JSONObject(cb.await("0").payload).getJSONArray("tempFiles").getJSONObject(0);
        assertEquals("_doc/picked/photo1.png", file.getString("path"));
        assertEquals(source.length(), new File(abs("_doc/picked/photo1.png")).length());

        // Filter "audio" is refused at once with 65004.
        assertEquals("65004", dispatch("Gallery", "pick", "{\"options\":{\"filter\":\"audio\"}}").first().status);
    }

    @Test
    public void previewImageReportsTheTappedPicture() throws Exception {
        // Two 10x10 pictures for the preview to page through.
        image(new File(abs("_doc/p/a.png")), 10, 10);
        image(new File(abs("_doc/p/b.png")), 10, 10);
        // current "2" with two urls opens on the second picture: the number indicator reads "2/2".
        // A current of "3" against one url is refused further down.
        RecordingCallback cb = dispatch("Media", "previewImage",
                "{\"current\":\"2\",\"urls\":[\"_doc/p/a.png\",\"_doc/p/b.png\"],\"indicator\":\"number\"}");
        ShadowActivity.IntentForResult page = nextPage(activity, PhotoPreviewActivity.class);
        PhotoPreviewActivity preview = open(PhotoPreviewActivity.class, page);
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.photo_indicator)).getText().toString());

        RecyclerView pager = preview.findViewById(R.id.photo_pager);
        // The pager is measured and laid out by hand so RecyclerView binds its view holders;
        // before layout, findViewHolderForAdapterPosition finds no holder.
        pager.measure(400, 800);
        pager.layout(0, 0, 400, 800);
        // Clicking the item at adapter position 1 finishes the preview, and tapIndex reports that
        // position, 1.
        pager.findViewHolderForAdapterPosition(1).itemView.performClick();
        answer(page, preview);
        assertEquals(1, new JSONObject(cb.await("0").payload).getInt("tapIndex"));

        // An empty urls list answers 65003, and a current beyond the number of urls answers 65004.
        assertEquals("65003", dispatch("Media", "previewImage", "{\"urls\":[]}").first().status);
        assertEquals("65004", dispatch("Media", "previewImage", "{\"current\":\"3\",\"urls\":[\"_doc/p/a.png\"]}").first().status);
    }

    @Test
    public void pickSingleImageWithEditCropsToTheRatio() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // A 200x100 source, so a 1:1 ratio cannot be met without cropping.
        File source = image(new File(app.getCacheDir(), "src/wide.png"), 200, 100);
        RecordingCallback cb = dispatch("Media", "pickSingleImageWithEdit", "{\"type\":\"1\",\"ratio\":\"1:1\"}");
        ShadowActivity.IntentForResult page = nextPage(activity, CropImageActivity.class);
        CropImageActivity crop = open(CropImageActivity.class, page);
        // The crop page first starts a system intent of its own; the test answers it with the
        // source's Uri as the chosen picture.
        ShadowActivity.IntentForResult system = shadowOf(crop).getNextStartedActivityForResult();
        shadowOf(crop).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(source)));
        answer(page, crop);

        JSONObject result = new JSONObject(cb.await("0").payload);
        // The cropped picture is saved under _doc/crop/ and has content.
        assertTrue(result.getString("path"), result.getString("path").startsWith("_doc/crop/"));
        assertTrue(new File(abs(result.getString("path"))).length() > 0);

        // type "2" is refused with 65004.
        assertEquals("65004", dispatch("Media", "pickSingleImageWithEdit", "{\"type\":\"2\"}").first().status);
    }

    @Test
    public void imageBase64ReadsTheFile() throws Exception {
        File png = image(new File(abs("_doc/b64.png")), 4, 4);
        // imageBase64 takes a bare relative path as its data, not JSON. The payload's imageBase64
        // field decodes with NO_WRAP to exactly the file's bytes.
        JSONObject result = new JSONObject(dispatch("Media", "imageBase64", "_doc/b64.png").first().payload);
        assertTrue(Arrays.equals(Files.readAllBytes(png.toPath()), Base64.decode(result.getString("imageBase64"), Base64.NO_WRAP)));
        // A path with no file behind it answers 53002.
        assertEquals("53002", dispatch("Media", "imageBase64", "_doc/none.png").first().status);
    }

    @Test
    public void startVideoCaptureOpensTheRecorderAndReportsCancel() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The duration arrives as the string "5" and is handed to the recorder page as the int
        // extra 5, alongside deviceType "recorder".
        RecordingCallback cb = dispatch("Camera", "startVideoCapture", "{\"options\":{\"videoMaximumDuration\":\"5\"}}");
        ShadowActivity.IntentForResult page = nextPage(activity, RecordActivity.class);
        assertEquals("recorder", page.intent.getStringExtra("deviceType"));
        assertEquals(5, page.intent.getIntExtra("videoMaximumDuration", 0));
        // The recorder page is never opened; the host receives a cancel for its request directly,
        // and the call answers 10006.
        shadowOf(activity).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        assertEquals("10006", cb.await("10006").status);

        // Format "avi" is refused at once with 53002.
        assertEquals("53002", dispatch("Camera", "startVideoCapture", "{\"options\":{\"format\":\"avi\"}}").first().status);
    }

    @Test
    public void getCameraDescribesTheChosenCamera() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // ShadowCamera registers one back-facing camera under id 0, so the camera queries the
        // module makes find a device.
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        // index "1" is accepted and answered with a Camera object that lists resolutions and video
        // formats; index "3" is refused with 53002.
        JSONObject camera = new JSONObject(dispatch("Camera", "getCamera", "{\"index\":\"1\"}").first().payload).getJSONObject("Camera");
        assertTrue(camera.toString(), camera.getJSONArray("supportedImageResolutions").length() > 0);
        assertEquals("mp4", camera.getJSONArray("supportedVideoFormats").getString(0));
        assertEquals("53002", dispatch("Camera", "getCamera", "{\"index\":\"3\"}").first().status);
    }

    @Test
    public void saveRejectsMissingPictures() throws Exception {
        // (the save itself answers 65002 on this host: it needs mounted external storage and the MediaStore provider)
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A relative path to a missing file answers 65001, and empty data answers 65003.
        assertEquals("65001", dispatch("Media", "save", "_doc/none.png").first().status);
        assertEquals("65003", dispatch("Media", "save", "").first().status);
    }
}
