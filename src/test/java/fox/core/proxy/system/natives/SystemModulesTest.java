/*
 * Runs the native system modules through YUModuleManager.callNativeModule, with nickname, action,
 * data string and callback as the JS bridge passes them, and checks the status and payload each
 * module hands to a RecordingCallback. setUp initialises Platform with the Robolectric application
 * and registers a started Activity; permission requests, dialogs and toasts go through that
 * activity. Permission-gated actions run once without a grant, with denyLastRequest feeding a
 * denial back through PermissionHelper, and then again after grant. File actions name paths with
 * the "_doc/" prefix, which resolves under FileAccessor's doc root. Status "0" is success, and
 * every other code is compared as the module returns it.
 */
package fox.core.proxy.system.natives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.velraria.nativeui.R;

import fox.core.Platform;
import fox.core.file.FileAccessor;
import fox.core.proxy.proxycall.YUModuleManager;
import fox.core.security.rsa.RSAUtils;
import fox.core.util.permission.PermissionHelper;
import fox.testing.RecordingCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The system JS modules as YUModuleManager dispatches them (nickname → native module call(action, data, callback)):
 * PastBoard, Telephony, Contacts, UI (ActionSheet/Loading/Toast), Zip, EncryptDesEncrypt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SystemModulesTest {

    /**
     * The Robolectric application that permissions are granted on and that activities are started
     * from.
     */
    private Application app;
    /**
     * A live activity registered with Platform; denyLastRequest reads the permission request that
     * a module made on it.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Must run before any dispatch, since the modules reach the context and activity through
        // Platform.
        Platform.getInstance().init(app, app);
        // Reuses FileAccessorTest's root setup, so "_doc/" paths resolve here the same way they do
        // in that test.
        fox.core.file.FileAccessorTest.freshRoots();
        // setup() takes the activity to the resumed state, so dialogs and toasts can attach to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Platform.getInstance().registerActivity(activity);
    }

    /** Calls a JS module the way the bridge does: nickname, action, data string, callback. */
    static void dispatch(String nick, String action, String data, RecordingCallback cb) throws Exception {
        // Goes through the module manager's nickname lookup and not a module instance, so a wrong
        // nickname fails the test as well.
        YUModuleManager.getInstance().callNativeModule(nick, action, data, cb);
    }

    private void grant(String... permissions) {
        // Grants on the application shadow, so the module's permission check passes at once and no
        // request reaches the activity.
        shadowOf(app).grantPermissions(permissions);
    }

    /** Answers the permission request the module just made with "denied", as the host activity would forward it. */
    private void denyLastRequest() {
        // The module must already have asked for permission; with no pending request,
        // getLastRequestedPermission has nothing to answer.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result for each requested permission: a request for two permissions gets {DENIED,
        // DENIED}.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        // Reuses the request code, so PermissionHelper can match this answer to the callback that
        // is waiting on it.
        PermissionHelper.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    @Test
    public void pastBoardSetThenGet() throws Exception {
        RecordingCallback set = new RecordingCallback();
        // The set action answers only with a status, and the text comes back on the get below.
        dispatch("PastBoard", "setClipboardData", "工号 1024", set);
        assertEquals("0", set.first().status);

        RecordingCallback get = new RecordingCallback();
        dispatch("PastBoard", "getClipboardData", "", get);
        // The get payload is a JSON object holding the clipboard text under "data".
        assertEquals("工号 1024", new JSONObject(get.first().payload).getString("data"));

        RecordingCallback unknown = new RecordingCallback();
        dispatch("PastBoard", "paste", "", unknown);
        // An action that PastBoard doesn't know is answered with status "2", not an exception.
        assertEquals("2", unknown.first().status);
    }

    @Test
    public void telephonyReadsThePhoneOnlyWithPermission() throws Exception {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The value getIMEI must return once it is allowed to read the phone.
        shadowOf(tm).setDeviceId("860000000000001");

        RecordingCallback denied = new RecordingCallback();
        // Without READ_PHONE_STATE the module asks for it and holds the callback until the request
        // is answered.
        dispatch("Telephony", "getIMEI", "", denied);
        denyLastRequest();
        // A denied phone permission gives status "2" here, while Contacts uses its own denial code
        // below.
        assertEquals("2", denied.first().status);

        grant(Manifest.permission.READ_PHONE_STATE);
        RecordingCallback imei = new RecordingCallback();
        dispatch("Telephony", "getIMEI", "", imei);
        assertEquals("0", imei.first().status);
        // The IMEI comes back as the raw payload and is not wrapped in JSON.
        assertEquals("860000000000001", imei.first().payload);
    }

    /** A contacts provider holding one person with a structured name, a nickname and two numbers. */
    public static class FakeContactsProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Ignores the URI, selection and sort order and always returns the same four data rows
            // for contact id 7, with columns in the order the caller projected.
            MatrixCursor c = new MatrixCursor(projection);
            // Of the structured-name row, DATA3 ("张") is the value the module reports as "name";
            // DATA1 gives no field in the assertions.
            add(c, projection, 7, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "张三", "三", "张", "张三");
            // The nickname row's DATA1 becomes the contact's "nickname".
            add(c, projection, 7, ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE, "小张", null, null, "张三");
            // The two phone rows differ in DATA2; the module keeps their DATA1 values in row order
            // as "iphoneNums".
            add(c, projection, 7, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "13800000000", "2", null, "张三");
            add(c, projection, 7, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "010-12345678", "1", null, "张三");
            return c;
        }

        private static void add(MatrixCursor c, String[] projection, long id, String mime, String d1, String d2, String d3, String display) {
            // Fills only the columns the caller asked for and leaves unknown columns null: a
            // projection of [CONTACT_ID, DATA1] gives the row [7, "张三"].
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String col = projection[i];
                row[i] = ContactsContract.Data.CONTACT_ID.equals(col) ? id
                        : ContactsContract.Data.MIMETYPE.equals(col) ? mime
                        : ContactsContract.Data.DATA1.equals(col) ? d1
                        : ContactsContract.Data.DATA2.equals(col) ? d2
                        : ContactsContract.Data.DATA3.equals(col) ? d3
                        : ContactsContract.Contacts.DISPLAY_NAME.equals(col) ? display : null;
            }
            c.addRow(row);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsAddressBook() throws Exception {
        RecordingCallback denied = new RecordingCallback();
        dispatch("Contacts", "getAddressBook", "", denied);
        denyLastRequest();
        // With READ_CONTACTS denied the module answers "71000" and returns no address book.
        assertEquals("71000", denied.first().status);

        grant(Manifest.permission.READ_CONTACTS);
        // Registered under ContactsContract.AUTHORITY, so the module's contacts query reaches
        // FakeContactsProvider and not the real provider.
        Robolectric.buildContentProvider(FakeContactsProvider.class).create(ContactsContract.AUTHORITY);
        RecordingCallback book = new RecordingCallback();
        dispatch("Contacts", "getAddressBook", "", book);
        assertEquals("0", book.first().status);
        JSONArray people = new JSONArray(book.first().payload);
        // The four data rows share contact id 7, so the module merges them into one person.
        assertEquals(1, people.length());
        JSONObject person = people.getJSONObject(0);
        assertEquals("7", person.getString("id"));
        // The name is the family-name column ("张"), not the full display name.
        assertEquals("张", person.getString("name"));
        assertEquals("小张", person.getString("nickname"));
        assertEquals("张三", person.getString("displayName"));
        JSONArray numbers = person.getJSONArray("iphoneNums");
        assertEquals(2, numbers.length());
        assertEquals("13800000000", numbers.getString(0));
        assertEquals("010-12345678", numbers.getString(1));
    }

    @Test
    public void toastShowsTheMessage() throws Exception {
        RecordingCallback cb = new RecordingCallback();
        // A JSON message with styles; the styles only have to be accepted, and only the text is
        // checked.
        dispatch("Toast", "toast", "{\"message\":\"已保存\",\"styles\":{\"align\":\"left\",\"background\":\"#333\"}}", cb);
        assertEquals("0", cb.first().status);
        // The module builds its own toast view: a LinearLayout whose first child is the TextView
        // that holds the message.
        LinearLayout view = (LinearLayout) ShadowToast.getLatestToast().getView();
        assertEquals("已保存", ((TextView) view.getChildAt(0)).getText().toString());

        RecordingCallback bad = new RecordingCallback();
        dispatch("Toast", "toast", "not json", bad);
        // Data that doesn't parse as JSON is answered with "72000" and shows no toast.
        assertEquals("72000", bad.first().status);
    }

    @Test
    public void actionSheetPicksAnItemOrCancels() throws Exception {
        RecordingCallback pick = new RecordingCallback();
        dispatch("ActionSheet", "actionSheet", "{\"title\":\"分享到\",\"buttons\":[\"微信\",\"邮件\",\"短信\"]}", pick);
        // The dialog is looked up only after this idle; the assertions below rely on the sheet
        // being shown by then.
        RecordingCallback.idle(10);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("分享到", ((TextView) sheet.findViewById(R.id.actionSheetTitle)).getText().toString());
        LinearLayout items = sheet.findViewById(R.id.actionSheetItems);
        assertEquals(3, items.getChildCount());
        // Clicking the second item answers at once with its zero-based index 1 and its text, and
        // dismisses the sheet.
        items.getChildAt(1).performClick();
        JSONObject picked = new JSONObject(pick.first().payload);
        assertEquals("0", pick.first().status);
        assertEquals(1, picked.getInt("index"));
        assertEquals("邮件", picked.getString("content"));
        assertFalse(sheet.isShowing());

        RecordingCallback cancel = new RecordingCallback();
        // Without a title, the cancel label comes from "cancel".
        dispatch("ActionSheet", "actionSheet", "{\"cancel\":\"算了\",\"buttons\":[\"a\",\"b\"]}", cancel);
        RecordingCallback.idle(10);
        Dialog second = ShadowDialog.getLatestDialog();
        TextView cancelView = second.findViewById(R.id.actionSheetCancel);
        assertEquals("算了", cancelView.getText().toString());
        cancelView.performClick();
        // Cancelling answers "10006", and only once: the dismiss that follows the click adds no
        // second call.
        assertEquals("10006", cancel.first().status);
        assertEquals(1, cancel.calls().size());

        RecordingCallback tooFew = new RecordingCallback();
        // Fewer than two buttons is rejected with "72000" before a sheet is built.
        dispatch("ActionSheet", "actionSheet", "{\"buttons\":[\"only\"]}", tooFew);
        assertEquals("72000", tooFew.first().status);
    }

    @Test
    public void loadingShownTwiceLeavesOneDialogAndCloses() throws Exception {
        RecordingCallback first = new RecordingCallback();
        // The data string is the plain message text, not JSON.
        dispatch("Loading", "showWaiting", "正在提交", first);
        assertEquals("0", first.first().status);
        Dialog firstDialog = ShadowDialog.getLatestDialog();
        // The message goes into the dialog's id_tv_loadingmsg view.
        assertEquals("正在提交", ((TextView) firstDialog.findViewById(R.id.id_tv_loadingmsg)).getText().toString());

        // A second showWaiting, here with an empty message, replaces the first dialog, so only one
        // stays showing.
        dispatch("Loading", "showWaiting", "", new RecordingCallback());
        Dialog secondDialog = ShadowDialog.getLatestDialog();
        assertFalse(firstDialog.isShowing());
        assertTrue(secondDialog.isShowing());

        RecordingCallback close = new RecordingCallback();
        // closeWaiting dismisses the dialog that is showing now, which is the second one.
        dispatch("Loading", "closeWaiting", "", close);
        assertEquals("0", close.first().status);
        assertFalse(secondDialog.isShowing());
    }

    @Test
    public void routerOpensNativePagesByName() throws Exception {
        RecordingCallback open = new RecordingCallback();
        // The action of the started intent is a fixed prefix joined to className, and "params"
        // goes along as a JSON string extra.
        dispatch("Router", "openNativePage", "{\"className\":\"WritePadActivity\",\"params\":{\"title\":\"签名\"}}", open);
        // The recorded calls are the failure message, so an unexpected status shows what the
        // module answered.
        assertEquals(open.calls().toString(), "0", open.first().status);
        android.content.Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.obnozo.router.WritePadActivity", started.getAction());
        assertEquals("签名", new JSONObject(started.getStringExtra("params")).getString("title"));

        RecordingCallback missing = new RecordingCallback();
        dispatch("Router", "openNativePage", "{\"className\":\"NoSuchActivity\"}", missing);
        // An unknown class name, a missing className and this selectTab data are each answered
        // with "72000".
        assertEquals("72000", missing.first().status);
        RecordingCallback noName = new RecordingCallback();
        dispatch("Router", "openNativePage", "{}", noName);
        assertEquals("72000", noName.first().status);
        RecordingCallback badIndex = new RecordingCallback();
        dispatch("Router", "selectTab", "{\"index\":\"1\"}", badIndex);
        assertEquals("72000", badIndex.first().status);
    }

    @Test
    public void zipCompressThenDecompressRoundTrip() throws Exception {
        // Both storage permissions are granted up front, so the zip actions never stop to ask.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The source tree has a subfolder and a non-ASCII file name, so nesting and name encoding
        // both go through the round trip.
        File src = new File(FileAccessor.getInstance().getsDocFullPath(), "report");
        new File(src, "sub").mkdirs();
        write(new File(src, "说明.txt"), "季度报表");
        write(new File(src, "sub/data.csv"), "a,b\n1,2\n");

        RecordingCallback zip = new RecordingCallback();
        dispatch("Zip", "compress", "{\"src\":\"_doc/report\",\"zipfile\":\"_doc/zips/report.zip\"}", zip);
        // Compression answers off the calling thread; await waits for a call with status "0" or
        // "67004" and returns it.
        RecordingCallback.Call zipped = zip.await("0", "67004");
        assertEquals("0", zipped.status);
        File zipFile = new File(new JSONObject(zipped.payload).getString("data"));
        // The payload's "data" is the absolute path that "_doc/zips/report.zip" resolves to under
        // the doc root.
        assertEquals(new File(FileAccessor.getInstance().getsDocFullPath(), "zips/report.zip"), zipFile);
        assertTrue(zipFile.length() > 0);

        RecordingCallback unzip = new RecordingCallback();
        dispatch("Zip", "decompress", "{\"zipfile\":\"_doc/zips/report.zip\",\"target\":\"_doc/out\"}", unzip);
        RecordingCallback.Call unzipped = unzip.await("0", "67004");
        assertEquals("0", unzipped.status);
        File out = new File(new JSONObject(unzipped.payload).getString("data"));
        // findFile searches the whole output tree, since the layout below the target folder isn't
        // asserted.
        assertEquals("季度报表", read(findFile(out, "说明.txt")));
        assertEquals("a,b\n1,2\n", read(findFile(out, "data.csv")));
    }

    @Test
    public void zipCompressImageScalesOnceToTheGivenWidth() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        try (FileOutputStream out = new FileOutputStream(new File(FileAccessor.getInstance().getsDocFullPath(), "photo.jpg"))) {
            // An 800×600 JPEG source image.
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        RecordingCallback cb = new RecordingCallback();
        dispatch("Zip", "compressImage", "{\"src\":\"_doc/photo.jpg\",\"dst\":\"_doc/small.jpg\",\"width\":\"200\"}", cb);
        RecordingCallback.Call call = cb.first();
        assertEquals(call.toString(), "0", call.status);
        // Scaling to width 200 keeps the aspect ratio: 600 × 200 / 800 = 150.
        assertEquals(200, new JSONObject(call.payload).getInt("width"));
        assertEquals(150, new JSONObject(call.payload).getInt("height"));
    }

    @Test
    public void zipRejectsEmptyOutsideAndMissingSources() throws Exception {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Empty data gives "67008", a path outside the app roots ("/etc") gives "61008", and a
        // missing source or zip gives "67006".
        assertEquals("67008", zipCall("compress", ""));
        assertEquals("61008", zipCall("compress", "{\"src\":\"/etc\"}"));
        assertEquals("67006", zipCall("compress", "{\"src\":\"_doc/none\"}"));
        assertEquals("67006", zipCall("decompress", "{\"zipfile\":\"_doc/none.zip\"}"));
        // Truncated JSON for decompress gives "61008", the same code as an outside path, not the
        // empty-data code.
        assertEquals("61008", zipCall("decompress", "{\"zipfile\":"));
    }

    /**
     * Unlike the round trip, these answers are read with first() and no await, so each rejection
     * must be reported before dispatch returns.
     */
    private String zipCall(String action, String data) throws Exception {
        RecordingCallback cb = new RecordingCallback();
        dispatch("Zip", action, data, cb);
        return cb.first().status;
    }

    @Test
    public void encryptModuleAesRsaMd5() throws Exception {
        String key = "1234567890abcdef";
        // A 16-character key; "encrypt":1 encrypts, and the cipher text in resultData is fed back
        // with "encrypt":0 to decrypt.
        JSONObject enc = encrypt("aes", "{\"originData\":\"工资条 2024\",\"key\":\"" + key + "\",\"encrypt\":1}", "0");
        String cipher = enc.getString("resultData");
        JSONObject dec = encrypt("aes", "{\"originData\":\"" + cipher + "\",\"key\":\"" + key + "\",\"encrypt\":0}", "0");
        assertEquals("工资条 2024", dec.getString("resultData"));

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // A fresh 1024-bit pair; the public key is sent in Base64 X.509 encoding, and the private
        // key in PKCS#8 decrypts the result.
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String pub = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
        String pri = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
        JSONObject rsa = encrypt("rsa", "{\"publicKey\":\"" + pub + "\",\"text\":\"pwd=123456\"}", "0");
        // The module returns the RSA cipher text under "data", which RSAUtils.decrypt with the
        // private key turns back into the plain text.
        assertEquals("pwd=123456", RSAUtils.decrypt(rsa.getString("data"), pri));

        // The expected value is the standard lowercase hex MD5 digest of "abc".
        assertEquals("900150983cd24fb0d6963f7d28e17f72", encrypt("md5", "{\"text\":\"abc\"}", "0").getString("data"));
    }

    @Test
    public void encryptModuleErrorCodes() throws Exception {
        // Unparseable data gives "77001", while a short AES key, cipher text that doesn't decrypt
        // under the key and an unusable RSA public key each give "77003".
        encrypt("aes", "not json", "77001");
        encrypt("aes", "{\"originData\":\"x\",\"key\":\"short\",\"encrypt\":1}", "77003");
        encrypt("aes", "{\"originData\":\"bm90IGNpcGhlcg==\",\"key\":\"1234567890abcdef\",\"encrypt\":0}", "77003");
        encrypt("rsa", "{\"publicKey\":\"AAAA\",\"text\":\"x\"}", "77003");
    }

    private JSONObject encrypt(String action, String data, String expectedCode) throws Exception {
        RecordingCallback cb = new RecordingCallback();
        dispatch("EncryptDesEncrypt", action, data, cb);
        RecordingCallback.Call call = cb.first();
        // The recorded call is the failure message, so a wrong code shows the module's full
        // answer.
        assertEquals(call.toString(), expectedCode, call.status);
        // Returns null for any status other than "0", so callers only read fields on success.
        return "0".equals(call.status) ? new JSONObject(call.payload) : null;
    }

    private static void write(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String read(File file) throws Exception {
        assertNotNull(file);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Depth-first search that returns the first file with this name; it returns null when the
     * directory can't be listed or nothing matches.
     */
    private static File findFile(File dir, String name) {
        File[] children = dir.listFiles();
        if (children == null) {
            return null;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                File found = findFile(child, name);
                if (found != null) {
                    return found;
                }
            } else if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }
}
