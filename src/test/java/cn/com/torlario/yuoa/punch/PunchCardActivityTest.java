/*
 * Exercises the clock-in screen under Robolectric against the punch server's documents. Each test
 * resets those documents and logs in, grants permissions and places a simulated GPS position on
 * the LocationManager. It then opens the screen and waits until the first points answer has filled
 * the place label. Punches are sent with the screen's buttons, and the started PunchFinishActivity
 * intents and the server's stored punches are checked. Results are fed back with receiveResult to
 * test the reload, overwrite and system-back paths. The helpers poll the main looper, because map,
 * network and dialog work all reach the screen as posted messages.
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
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import cn.com.torlario.yuoa.MyWebActivity;
import cn.com.torlario.yuoa.R;

import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.zenberix.PermissionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Clock-in screen against the stand-in OA server, with the location fix set on the host's LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class PunchCardActivityTest {
    // CA01 (r 300 m) and CA02 (r 0 -> 200 m) of routes_punch.py, about 155 m apart
    private static final double[] INSIDE_CA01_ONLY = {39.9140, 116.4030};
    /**
     * INSIDE_BOTH lies inside both radii, so the picker has two points to choose from; OUTSIDE_ALL
     * lies inside none, which sends a punch down the remark path.
     */
    private static final double[] INSIDE_BOTH = {39.9162, 116.4051};
    private static final double[] OUTSIDE_ALL = {39.9180, 116.4090};

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every punch document is reset to its shipped state, so earlier punches and faces do not
        // leak into a test.
        serverState("{\"punches\":null,\"faces\":null,\"config\":null,\"addresses\":null}");
        login();
    }

    // ---- job 1: map, points, in-range punch, result, overwrite confirm ----

    @Test
    public void punchInRangeStoresPunchThenOverwriteNeedsConfirm() throws Exception {
        grantAll();
        setFix(INSIDE_CA01_ONLY);
        PunchCardActivity activity = open();

        assertEquals(2, circles(activity).size()); // CA01, CA02 in the box; CA03 (Shanghai) not
        assertEquals("总部大楼", text(activity, R.id.pc_place_tv));
        // The coordinate label echoes the simulated GPS position, which shows the location reached
        // the screen.
        assertTrue(text(activity, R.id.pc_latlan).contains("39.914"));

        // With CA01 in range, btn2 sends a punch of kind 0 tied to that point and marked as not
        // off-site (isOrderClock 0).
        click(activity, R.id.btn2);
        Intent finish = waitForStarted(activity, PunchFinishActivity.class);
        // punchState 0 is the success case; the failure tests below expect 1.
        assertEquals(0, finish.getIntExtra("punchState", -1));
        JSONObject punch = onlyPunch();
        assertEquals("CA01", punch.getString("clockAddressId"));
        assertEquals("0", punch.getString("kind"));
        assertEquals("0", punch.getString("isOrderClock"));

        // the result page answers OK: the points are reloaded and today's on-work punch is known
        ActivityController<PunchFinishActivity> page = Robolectric.buildActivity(PunchFinishActivity.class, finish).setup();
        page.get().findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page.get()).getResultCode());
        // The current overlays are kept, so that a changed first overlay proves the map was
        // redrawn after the result came back.
        List<Overlay> before = overlays(activity);
        shadowOf(activity).receiveResult(finish, Activity.RESULT_OK, shadowOf(page.get()).getResultIntent());
        waitUntil(() -> !overlays(activity).get(0).equals(before.get(0))); // circles redrawn from the new answer
        click(activity, R.id.btn2);
        // Now that today's kind-0 punch is known, a second tap asks for confirmation instead of
        // sending at once.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您上班已打卡，是否覆盖已打卡记录？", ((TextView) confirm.findViewById(R.id.dialog_message)).getText().toString());
        confirm.findViewById(R.id.dialog_confirm).performClick();
        waitForStarted(activity, PunchFinishActivity.class);
        assertEquals(1, records().getJSONArray("punches").length()); // overwritten, not added
    }

    // ---- job 1: out of range needs a remark; failed request opens the result page with the message ----

    @Test
    public void outOfRangePunchAsksRemarkAndServerRefusalShowsFailure() throws Exception {
        grantAll();
        setFix(OUTSIDE_ALL);
        PunchCardActivity activity = open();
        // No point is in range, so the label shows the prompt to choose a point.
        assertEquals("请选择打卡点", text(activity, R.id.pc_place_tv));

        // btn4 sends kind 1, and being out of range it first opens the dialog with the remark box
        // shown.
        click(activity, R.id.btn4);
        Dialog remark = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, remark.findViewById(R.id.dialog_ext).getVisibility());
        remark.findViewById(R.id.dialog_confirm).performClick(); // empty remark
        Intent failed = waitForStarted(activity, PunchFinishActivity.class);
        assertEquals(1, failed.getIntExtra("punchState", -1));
        // The server refuses an off-site punch with an empty remark, and the screen passes that
        // message on as errMsg.
        assertEquals("不在打卡范围内，请填写打卡备注", failed.getStringExtra("errMsg"));
        assertEquals(0, records().getJSONArray("punches").length());

        // the off-site choice stays once made: the next punch is sent at once, with the same empty remark
        click(activity, R.id.btn4);
        assertEquals("不在打卡范围内，请填写打卡备注", waitForStarted(activity, PunchFinishActivity.class).getStringExtra("errMsg"));

        // A new screen instance does not carry the earlier off-site choice, so the remark dialog
        // opens again.
        PunchCardActivity second = open();
        click(second, R.id.btn4);
        Dialog again = ShadowDialog.getLatestDialog();
        ((EditText) again.findViewById(R.id.dialog_ext)).setText("拜访客户");
        again.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(0, waitForStarted(second, PunchFinishActivity.class).getIntExtra("punchState", -1));
        JSONObject punch = onlyPunch();
        assertEquals("1", punch.getString("isOrderClock"));
        // An off-site punch carries an empty address id rather than the id of the nearest point.
        assertEquals("", punch.getString("clockAddressId"));
        assertEquals("拜访客户", punch.getString("orderClockRemark"));
        assertEquals("1", punch.getString("kind"));
    }

    // ---- job 1: point picker bottom sheet ----

    @Test
    public void pickerChoosesAnotherPointOrOtherPlaceWithRemark() throws Exception {
        grantAll();
        setFix(INSIDE_BOTH);
        PunchCardActivity activity = open();
        assertEquals("总部大楼", text(activity, R.id.pc_place_tv)); // beforClock 1 is the default

        // Row 1 is the second point (CA02), which lies in range only from INSIDE_BOTH.
        pick(activity, 1, null);
        assertEquals("总部二号楼", text(activity, R.id.pc_place_tv));
        click(activity, R.id.btn2);
        waitForStarted(activity, PunchFinishActivity.class);
        assertEquals("CA02", onlyPunch().getString("clockAddressId"));

        // Row 2 is the other-place row, whose remark box opens once it is selected.
        pick(activity, 2, "在客户处");
        assertEquals("其他打卡地点", text(activity, R.id.pc_place_tv));
        click(activity, R.id.btn4);
        waitForStarted(activity, PunchFinishActivity.class);
        JSONArray punches = records().getJSONArray("punches");
        // Index 1 because the kind-0 punch from btn2 is already stored at index 0, and the kind-1
        // punch is appended after it.
        JSONObject off = punches.getJSONObject(1);
        assertEquals("1", off.getString("isOrderClock"));
        assertEquals("1", off.getString("hasClockAddress"));
        assertEquals("在客户处", off.getString("orderClockRemark"));
    }

    // ---- job 1: points are fetched again when the centre moves more than 10 m ----

    @Test
    public void draggingTheMapRefetchesOnlyAfterTenMetres() throws Exception {
        grantAll();
        setFix(INSIDE_CA01_ONLY);
        PunchCardActivity activity = open();
        assertEquals(2, circles(activity).size());
        // The points document is swapped for a single 100 m point, so a refetch shows up as one
        // circle in place of two.
        serverState("{\"addresses\":[{\"id\":\"N1\",\"latitude\":\"39.914000\",\"longitude\":\"116.403000\","
                + "\"radius\":100,\"addressRemark\":\"新点\",\"beforClock\":0}]}");
        MapView map = activity.findViewById(R.id.bmapView);

        drag(map, 2); // zoom 16 is 4 m a pixel: 8 m
        for (int i = 0; i < 20; i++) { // time for an answer, had a request gone out
            idleFor(50);
            Thread.sleep(25);
        }
        // An 8 m move stays under the 10 m threshold, so the two original circles remain.
        assertEquals(2, circles(activity).size());
        drag(map, 4); // 16 m more: 24 m from where the points were fetched
        waitUntil(() -> circles(activity).size() == 1);
        // The one circle left comes from the swapped document, which shows a new request went out.
        assertEquals(100, circles(activity).get(0).getRadius());
    }

    // ---- job 1: missing face (1001) -> dialog -> photo collection ----

    @Test
    public void faceNotCollectedLeadsToPhotoCapture() throws Exception {
        grantAll();
        // Face checking is on while the faces document stays reset, so the user has no collected
        // face.
        serverState("{\"config\":{\"faceCheck\":true}}");
        setFix(INSIDE_CA01_ONLY);
        // This screen shows the collection dialog instead of settling on a point, so readiness is
        // the dialog's appearance.
        PunchCardActivity activity = openUntil(a -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您还未采集人脸信息，是否前往采集？", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_confirm).performClick();
        assertEquals(PhotoCaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After starting the photo screen, the punch screen finishes itself.
        assertTrue(activity.isFinishing());
    }

    // ---- job 1: permissions through PermissionActivity; refused location; the record link ----

    @Test
    public void refusedPermissionsPromptForSettingsAndGiveNoFix() throws Exception {
        // grantAll is skipped, so the screen has to ask for its permissions through
        // PermissionActivity.
        setFix(INSIDE_CA01_ONLY);
        PunchCardActivity activity = Robolectric.buildActivity(PunchCardActivity.class).setup().get();
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        List<String> asked = ask.getStringArrayListExtra("requestList");
        // Three permissions are requested here, while grantAll grants four.
        assertEquals(3, asked.size());

        PermissionActivity perm = Robolectric.buildActivity(PermissionActivity.class, ask).setup().get();
        String[] perms = asked.toArray(new String[0]);
        int[] results = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        perm.onRequestPermissionsResult(322, perms, results);
        assertTrue(perm.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // never-remind -> settings prompt

        // 2.5 s of looper time lets the location attempt end without a position.
        idleFor(2500);
        assertEquals("", text(activity, R.id.pc_latlan)); // the SDK answers 167: no position
        assertTrue(circles(activity).isEmpty());

        click(activity, R.id.record); // the record link needs no position
        Intent web = waitForStarted(activity, MyWebActivity.class);
        assertTrue(web.getStringExtra("startUrl").endsWith("customPageIndex.html?setCustomPage=clockRecord"));
    }

    // ---- job 2: result page; system back does not crash the punch screen (W19) ----

    @Test
    public void resultPageShowsFailureAndSystemBackIsHarmless() throws Exception {
        // The intent is built by hand to open the result page directly in its failure state.
        Intent intent = new Intent(app, PunchFinishActivity.class).putExtra("punchState", 1).putExtra("errMsg", "不在打卡范围内");
        PunchFinishActivity page = Robolectric.buildActivity(PunchFinishActivity.class, intent).setup().get();
        assertEquals("失败", text(page, R.id.ca_tip1));
        assertEquals("不在打卡范围内", text(page, R.id.ca_tip2));
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
        // The back button finishes the page with a result whose result extra is true.
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("result", false));

        grantAll();
        setFix(INSIDE_CA01_ONLY);
        PunchCardActivity activity = open();
        click(activity, R.id.btn2);
        Intent finish = waitForStarted(activity, PunchFinishActivity.class);
        shadowOf(activity).receiveResult(finish, Activity.RESULT_CANCELED, null); // system back: no data
        // A cancelled result with null data must neither crash the screen nor close it.
        assertFalse(activity.isFinishing());
    }

    // ---- job 3: face liveness when the punch asks for it ----

    @Test
    public void punchWithFaceCheckTakesLivenessPictureThenFinishes() throws Exception {
        grantAll();
        // Face checking is on, and a face is already on file, so the punch goes on to the liveness
        // step rather than collection.
        serverState("{\"config\":{\"faceCheck\":true},\"faces\":{\"zhangsan\":{\"fileType\":\"jpg\"}}}");
        setFix(INSIDE_CA01_ONLY);
        PunchCardActivity activity = open();
        click(activity, R.id.btn2);
        // The punch is stored with face recognition still waiting, before any picture is taken.
        waitUntil(() -> onlyPunchOrNull() != null);
        assertEquals("waiting", onlyPunch().getString("faceRecognition"));

        // One second of looper time lets the delayed toast and the camera launch run.
        idleFor(1000);
        assertEquals("需跳转人脸检测", ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Bitmap face = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        face.eraseColor(Color.rgb(0xE0, 0xB0, 0x90));
        // This capture has no EXTRA_OUTPUT, so the picture comes back as a small Bitmap in the
        // data extra.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", face));

        Intent finish = waitForStarted(activity, PunchFinishActivity.class);
        assertEquals(0, finish.getIntExtra("punchState", -1));
        // Once the picture is sent, the stored punch's recognition state becomes passed.
        assertEquals("passed", onlyPunch().getString("faceRecognition"));
    }

    // ---- helpers ----

    private void grantAll() {
        // These are the three permissions the screen asks for, plus CAMERA for the liveness and
        // photo steps.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private void setFix(double[] latLon) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location services and the GPS provider are both switched on so that a location request
        // is not refused outright.
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latLon[0]);
        fix.setLongitude(latLon[1]);
        fix.setAccuracy(15f);
        // Both the wall-clock time and the elapsed-realtime stamp are set, so the position is
        // reported with current timestamps.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the position to any registered listeners and stores it as the
        // last known location.
        shadowOf(lm).simulateLocation(fix);
    }

    /** Opens the screen and waits until the first points answer has arrived. */
    private PunchCardActivity open() {
        // The screen is ready once the time label has its prefix, the window exists and the place
        // label is filled, which happens only after the points answer.
        return openUntil(a -> text(a, R.id.pc_time).startsWith("打卡时间：") && a.getWindow() != null
                && !text(a, R.id.pc_place_tv).isEmpty());
    }

    /**
     * Lets a test wait on a readiness signal other than the points answer, such as a dialog.
     */
    private interface Cond {
        boolean ok(PunchCardActivity a);
    }

    private PunchCardActivity openUntil(Cond cond) {
        PunchCardActivity activity = Robolectric.buildActivity(PunchCardActivity.class).setup().get();
        waitUntil(() -> cond.ok(activity));
        return activity;
    }

    private static List<Overlay> overlays(PunchCardActivity activity) {
        // These are every overlay on the map's current view, including non-circle ones.
        return ((MapView) activity.findViewById(R.id.bmapView)).getMap().getOverlays();
    }

    /**
     * Keeps only the overlays built from CircleOptions, one per point, so that other overlays do
     * not change the counts.
     */
    private static List<CircleOptions> circles(PunchCardActivity activity) {
        List<CircleOptions> list = new ArrayList<>();
        for (Overlay o : overlays(activity)) {
            if (o.getOptions() instanceof CircleOptions) {
                list.add((CircleOptions) o.getOptions());
            }
        }
        return list;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** Opens the picker, taps row `row`, fills the remark box when given and confirms. */
    private static void pick(PunchCardActivity activity, int row, String remark) {
        click(activity, R.id.pc_choice_point);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView list = sheet.findViewById(R.id.recycleView);
        // findViewHolderForAdapterPosition finds only laid-out rows, so the list is measured and
        // laid out by hand before the tap and again afterwards, when the selected row shows its
        // remark box.
        layout(list);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        layout(list);
        if (remark != null) {
            EditText box = list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.et_remark);
            assertEquals(View.VISIBLE, box.getVisibility());
            box.setText(remark);
        }
        sheet.findViewById(R.id.dialog_btn_ok).performClick();
        // Runs whatever the OK button posted, so the label is updated before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layout(View view) {
        // 720 px exact width and up to 1600 px height, enough room for the picker's rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Sends only DOWN and UP, dy pixels apart and 50 ms apart, with no MOVE events in between.
     */
    private static void drag(MapView map, float dy) {
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50 + dy, 0));
    }

    private static Intent waitForStarted(Activity activity, Class<?> cls) {
        // A one-element array carries the match out of the lambda.
        final Intent[] found = {null};
        waitUntil(() -> {
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Started intents are dequeued in order, and any other target is dropped, including
            // intents with no component.
            while (next != null && !cls.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName())) {
                next = shadowOf(activity).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    private static void idleFor(long ms) {
        // Advances the looper's clock by ms and runs any task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private JSONObject records() throws Exception {
        return new JSONObject(serverRecords());
    }

    private JSONObject onlyPunchOrNull() {
        try {
            JSONArray punches = records().getJSONArray("punches");
            // Returns null while the count is not exactly one, so it can be polled inside
            // waitUntil.
            return punches.length() == 1 ? punches.getJSONObject(0) : null;
        } catch (Exception e) {
            // JSON errors are wrapped because a BooleanSupplier cannot throw checked exceptions.
            throw new RuntimeException(e);
        }
    }

    private JSONObject onlyPunch() throws Exception {
        JSONArray punches = records().getJSONArray("punches");
        // Fails the test if the count is anything but one, instead of returning the first entry.
        assertEquals(1, punches.length());
        return punches.getJSONObject(0);
    }
}
