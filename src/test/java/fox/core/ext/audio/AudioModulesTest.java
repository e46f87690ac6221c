/*
 * Drives AudioRecord and AudioPlay tasks through YUModuleManager with the JSON calls a page would
 * make, each call naming its task by taskId. A task is created, a listener is attached with
 * onRecordListener or onProgress, then start, pause, resume, seekTo and stop change its state; the
 * listener gets status 1 reports while it runs and a final 0 report with the fragments, sizes and
 * times. Recording runs in real time, so tests sleep between calls, while playback follows the
 * main looper's clock over WAV files that wav() writes and registers with ShadowMediaPlayer. Every
 * test starts from fresh file roots and a new activity.
 */
package fox.core.ext.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;

import fox.core.file.FileAccessor;
import fox.core.proxy.proxycall.YUModuleManager;
import fox.core.util.permission.PermissionHelper;
import fox.testing.RecordingCallback;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The AudioRecord and AudioPlay JS modules as YUModuleManager dispatches them, on the host's microphone and
 * media player stand-ins (Robolectric shadows), and the audio test screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioModulesTest {

    private Application app;
    /**
     * The activity a permission request lands on; the denied-permission test reads the request
     * back from here.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        fox.core.file.FileAccessorTest.freshRoots();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Idles the main looper before returning so replies posted there are already recorded; the
     * callback is returned for later awaits.
     */
    private static RecordingCallback dispatch(String nick, String action, String data) throws Exception {
        RecordingCallback cb = new RecordingCallback();
        YUModuleManager.getInstance().callNativeModule(nick, action, data, cb);
        shadowOf(Looper.getMainLooper()).idle();
        return cb;
    }

    /**
     * Only the first status reported is returned.
     */
    private static String status(String nick, String action, String data) throws Exception {
        return dispatch(nick, action, data).first().status;
    }

    /** create parameters the host's microphone can run: mono 16 kHz (its stereo minimum buffer is no whole number of frames) */
    private static String create(String id, String more) {
        return "{\"taskId\":\"" + id + "\",\"sampleRate\":16000,\"numberOfChannels\":1,\"encodeBitRate\":32000" + more + "}";
    }

    private static String task(String id) {
        return "{\"taskId\":\"" + id + "\"}";
    }

    /** Waits for the recorder's final ("0") report and returns its RecorderData. */
    private static JSONObject finalData(RecordingCallback listener) throws Exception {
        return new JSONObject(listener.await("0").payload);
    }

    /**
     * Checks the header against the file length, assuming the 44-byte layout with the data chunk
     * right after fmt: the RIFF size excludes its own 8 bytes and the data size excludes all 44.
     * E.g. a 32044-byte file needs 32036 at offset 4 and 32000 at offset 40.
     */
    private static void assertWav(String path) throws Exception {
        byte[] b = Files.readAllBytes(new File(path).toPath());
        assertTrue(path, b.length >= 44);
        assertEquals("RIFF", new String(b, 0, 4, "US-ASCII"));
        assertEquals("WAVE", new String(b, 8, 4, "US-ASCII"));
        assertEquals(b.length - 8, le(b, 4));
        assertEquals(b.length - 44, le(b, 40));
    }

    /**
     * Reads a 32-bit little-endian unsigned value; masking with 0xff stops sign extension, so
     * bytes 24 7D 00 00 give 0x7D24 = 32036.
     */
    private static long le(byte[] b, int off) {
        return (b[off] & 0xffL) | (b[off + 1] & 0xffL) << 8 | (b[off + 2] & 0xffL) << 16 | (b[off + 3] & 0xffL) << 24;
    }

    @Test
    public void recordPauseResumeStopGivesWavFragments() throws Exception {
        // Granted up front so create succeeds without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("0", status("AudioRecord", "create", "{\"taskId\":\"r1\",\"saveDir\":\"_doc/audio/\",\"sampleRate\":16000,\"numberOfChannels\":1,\"encodeBitRate\":32000}"));
        RecordingCallback listener = dispatch("AudioRecord", "onRecordListener", task("r1"));
        assertEquals("0", status("AudioRecord", "start", task("r1")));
        // Real time passes so the shadow microphone delivers some audio before the pause.
        Thread.sleep(150);
        assertEquals("0", status("AudioRecord", "pause", task("r1")));
        // The pause is reported as a status 1 update with state 2; the final report below has
        // state 3.
        assertEquals(2, new JSONObject(listener.await("1").payload).getInt("state"));
        assertEquals("0", status("AudioRecord", "resume", task("r1")));
        Thread.sleep(150);
        assertEquals("0", status("AudioRecord", "stop", task("r1")));

        JSONObject data = finalData(listener);
        assertEquals(3, data.getInt("state"));
        JSONArray fragments = data.getJSONArray("fragments");
        // Pause and resume split the recording into two fragments, each its own WAV file under the
        // absolute form of saveDir, and totalSize is the sum of their lengths.
        assertEquals(2, fragments.length());
        long size = 0;
        for (int i = 0; i < 2; i++) {
            String path = fragments.getJSONObject(i).getString("path");
            assertTrue(path.startsWith(FileAccessor.getInstance().convert2AbsFullPath("_doc/audio/")));
            assertWav(path);
            size += new File(path).length();
        }
        assertNotEquals(fragments.getJSONObject(0).getString("path"), fragments.getJSONObject(1).getString("path"));
        assertEquals(size, data.getLong("totalSize"));
        JSONObject info = new JSONObject(dispatch("AudioRecord", "getAudioInfo", task("r1")).first().payload);
        assertEquals(2, info.getJSONArray("fragments").length());
        // the task ended with stop
        assertEquals("79002", status("AudioRecord", "start", task("r1")));
    }

    @Test
    public void shortFragmentsGetFilesOfTheirOwnAndReusedTaskStartsEmpty() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // A 20 ms fragmentDuration over roughly 200 ms of recording must give more than two
        // fragments; only a lower bound is checked because sleep timing is loose.
        String create = "{\"taskId\":\"r2\",\"fragmentDuration\":20,\"sampleRate\":8000,\"encodeBitRate\":16000}";
        assertEquals("0", status("AudioRecord", "create", create));
        RecordingCallback listener = dispatch("AudioRecord", "onRecordListener", task("r2"));
        status("AudioRecord", "start", task("r2"));
        Thread.sleep(200);
        status("AudioRecord", "stop", task("r2"));
        JSONArray fragments = finalData(listener).getJSONArray("fragments");
        assertTrue(fragments.length() > 2);
        Set<String> paths = new HashSet<>();
        for (int i = 0; i < fragments.length(); i++) {
            String path = fragments.getJSONObject(i).getString("path");
            // HashSet.add returns false on a repeat, so every fragment must have its own file.
            assertTrue(paths.add(path));
            assertWav(path);
        }

        // Creating r2 again after it stopped must reset it: no size and no fragments carried over.
        assertEquals("0", status("AudioRecord", "create", create));
        JSONObject info = new JSONObject(dispatch("AudioRecord", "getAudioInfo", task("r2")).first().payload);
        assertEquals(0, info.optLong("totalSize"));
        assertTrue(!info.has("fragments") || info.getJSONArray("fragments").length() == 0);
    }

    @Test
    public void stopRightAfterStartEndsTheRecording() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("0", status("AudioRecord", "create", create("r3", "")));
        RecordingCallback listener = dispatch("AudioRecord", "onRecordListener", task("r3"));
        assertEquals("0", status("AudioRecord", "start", task("r3")));
        assertEquals("0", status("AudioRecord", "pause", task("r3"))); // accepted at once
        status("AudioRecord", "resume", task("r3"));
        status("AudioRecord", "stop", task("r3"));
        JSONArray fragments = finalData(listener).getJSONArray("fragments");
        File last = new File(fragments.getJSONObject(fragments.length() - 1).getString("path"));
        long length = last.length();
        Thread.sleep(200);
        assertEquals(length, last.length()); // nothing keeps recording
    }

    @Test
    public void limitCountsEveryRecordedStretch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // limitDuration 400 with 300 ms recorded before the pause: if only the stretch after
        // resume counted, the task would run about 300 + 400 = 700 ms, so a totalTime under 650
        // shows both stretches count.
        status("AudioRecord", "create", create("r4", ",\"limitDuration\":400"));
        RecordingCallback listener = dispatch("AudioRecord", "onRecordListener", task("r4"));
        status("AudioRecord", "start", task("r4"));
        Thread.sleep(300);
        status("AudioRecord", "pause", task("r4"));
        listener.await("1");
        status("AudioRecord", "resume", task("r4"));
        JSONObject data = finalData(listener); // stops by itself
        assertTrue(String.valueOf(data.getLong("totalTime")), data.getLong("totalTime") < 650);
    }

    @Test
    public void recordParamErrorsAndPermissionDenied() throws Exception {
        // Codes as asserted: no taskId gives 79001; a sample rate of 22050, the default bit rate
        // at 8000 Hz, format mp3 and a negative limitDuration each give 79002.
        assertEquals("79001", status("AudioRecord", "create", "{}"));
        assertEquals("79002", status("AudioRecord", "create", "{\"taskId\":\"e\",\"sampleRate\":22050}"));
        assertEquals("79002", status("AudioRecord", "create", "{\"taskId\":\"e\",\"sampleRate\":8000}")); // bit rate 64000 too high
        assertEquals("79002", status("AudioRecord", "create", "{\"taskId\":\"e\",\"format\":\"mp3\"}"));
        assertEquals("79002", status("AudioRecord", "create", "{\"taskId\":\"e\",\"limitDuration\":-1}"));

        // RECORD_AUDIO is not granted in this test, so create asks for it through the activity;
        // every requested permission is denied and the result handed to PermissionHelper, after
        // which the pending call reports 52005.
        RecordingCallback denied = dispatch("AudioRecord", "create", task("e"));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        PermissionHelper.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertEquals("52005", denied.await("52005").status);
        assertEquals("79002", status("AudioRecord", "start", task("e"))); // no recorder was made
    }

    @Test
    public void audioFocusStillHandledAfterTheFirstTask() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        status("AudioRecord", "create", create("f1", ""));
        RecordingCallback listener = dispatch("AudioRecord", "onRecordListener", task("f1"));
        // f1 is stopped without ever starting and still sends its final report.
        status("AudioRecord", "stop", task("f1"));
        finalData(listener);

        status("AudioRecord", "create", create("f2", ""));
        status("AudioRecord", "start", task("f2"));
        // The shadow keeps the last audio focus request, which here is the one f2's start made;
        // its listener is called directly with a transient loss.
        ShadowAudioManager.AudioFocusRequest focus = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest();
        focus.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals("0", status("AudioRecord", "resume", task("f2"))); // focus loss paused it
        status("AudioRecord", "stop", task("f2"));
    }

    /**
     * Writes a 44-byte PCM WAV header followed by silence of the given length, and registers that
     * duration with a 10 ms preparation delay in ShadowMediaPlayer, so the player shadow reports
     * it for this path.
     */
    private static String wav(String rel, long millis) throws IOException {
        String path = FileAccessor.getInstance().convert2AbsFullPath(rel);
        new File(path).getParentFile().mkdirs();
        int byteRate = 16000; // 8000 Hz, mono, 16 bit
        // Bytes of audio data: 2000 ms at 16000 bytes per second gives 32000.
        int dataLen = (int) (byteRate * millis / 1000);
        byte[] h = new byte[44];
        System.arraycopy("RIFF".getBytes(), 0, h, 0, 4);
        // The RIFF size is the 36 header bytes after the first 8 plus the data.
        put(h, 4, 36 + dataLen);
        System.arraycopy("WAVEfmt ".getBytes(), 0, h, 8, 8);
        put(h, 16, 16);
        // The two-byte fields (format 1 for PCM, 1 channel, block align 2, 16 bits) fit in their
        // low byte, and the array is already zeroed.
        h[20] = 1;
        h[22] = 1;
        put(h, 24, 8000);
        put(h, 28, byteRate);
        h[32] = 2;
        h[34] = 16;
        System.arraycopy("data".getBytes(), 0, h, 36, 4);
        put(h, 40, dataLen);
        try (RandomAccessFile f = new RandomAccessFile(path, "rw")) {
            f.write(h);
            f.write(new byte[dataLen]);
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) millis, 10));
        return path;
    }

    /**
     * Stores v as four little-endian bytes, lowest first.
     */
    private static void put(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) {
            b[off + i] = (byte) (v >> (8 * i));
        }
    }

    @Test
    public void playTwoFragmentsWithProgressSeekAndStop() throws Exception {
        wav("_doc/audio/a.wav", 2000);
        wav("_doc/audio/b.wav", 1000);
        // Two fragments of 2000 and 1000 ms make one 3000 ms task.
        assertEquals("0", status("AudioPlay", "create", "{\"taskId\":\"p1\",\"fragments\":[\"_doc/audio/a.wav\",\"_doc/audio/b.wav\"]}"));
        RecordingCallback progress = dispatch("AudioPlay", "onProgress", "{\"taskId\":\"p1\",\"duration\":1000}");
        assertEquals("0", status("AudioPlay", "start", "{\"taskId\":\"p1\",\"mode\":\"Speaker\"}"));
        // The Speaker mode turns the speakerphone on.
        assertTrue(((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        JSONObject tick = new JSONObject(progress.await("1").payload);
        assertEquals(3000, tick.getLong("totalTime"));
        assertEquals(1, tick.getInt("state"));
        // After 1100 ms of looper time with a duration of 1000 given to onProgress, a status 1
        // report is expected with seek near 1000; the range allows for the preparation delay and
        // report timing.
        assertTrue(tick.toString(), tick.getLong("seek") >= 900 && tick.getLong("seek") <= 1200);

        assertEquals("0", status("AudioPlay", "pause", task("p1")));
        // Pausing an already paused task is refused with 79002.
        assertEquals("79002", status("AudioPlay", "pause", task("p1")));
        assertEquals("0", status("AudioPlay", "resume", task("p1")));
        // 2500 falls inside the second fragment; 3001 is past the 3000 ms total.
        assertEquals("0", status("AudioPlay", "seekTo", "{\"taskId\":\"p1\",\"position\":2500}"));
        assertEquals("79002", status("AudioPlay", "seekTo", "{\"taskId\":\"p1\",\"position\":3001}"));
        assertEquals("0", status("AudioPlay", "stop", task("p1")));
        // Stop sends the final report with state 3 and seek equal to the total time, and the
        // stopped task can't be started again.
        JSONObject last = new JSONObject(progress.await("0").payload);
        assertEquals(3, last.getInt("state"));
        assertEquals(3000, last.getLong("seek"));
        assertEquals("79002", status("AudioPlay", "start", task("p1")));
    }

    @Test
    public void playErrorReachesJs() throws Exception {
        String bad = wav("_doc/audio/bad.wav", 1000);
        // Preparing this source throws, and the exception's message reaches the listener under
        // status 79004.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("cannot read"));
        status("AudioPlay", "create", "{\"taskId\":\"p2\",\"fragments\":[\"_doc/audio/bad.wav\"]}");
        RecordingCallback progress = dispatch("AudioPlay", "onProgress", task("p2"));
        status("AudioPlay", "start", task("p2"));
        assertEquals("cannot read", progress.await("79004").message);

        // As asserted: no taskId gives 79001, an empty fragments list 79002, and onProgress for an
        // unknown task 79002.
        assertEquals("79001", status("AudioPlay", "create", "{\"fragments\":[]}"));
        assertEquals("79002", status("AudioPlay", "create", "{\"taskId\":\"p3\",\"fragments\":[]}"));
        assertEquals("79002", status("AudioPlay", "onProgress", "{\"taskId\":\"nope\"}"));
    }

    @Test
    public void audioTestScreenOpens() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AudioTestActivity screen = Robolectric.buildActivity(AudioTestActivity.class).setup().get();
        // The screen's create button makes task 123456, which the stop below finds.
        screen.findViewById(fox.core.ext.R.id.recordCreate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", status("AudioRecord", "stop", task("123456"))); // the screen's task exists
    }
}
