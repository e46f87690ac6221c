/*
 * Lets the user pick images or videos through the system picker. Each chosen item is copied into a
 * fresh cache folder, so callers get file paths rather than content Uris. onCreate maps the filter
 * extra to MIME types and chooses single or multiple selection. onActivityResult gathers Uris from
 * ClipData or the single data Uri, copies up to maxCount of them and returns the paths that
 * copied.
 */
package fox.core.ext.image.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;

import fox.core.util.LogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 选图页：交给系统选择器（filter：image / video / none），所选内容复制到缓存目录（保留文件名），
 * 结果 RESULT_OK + "select_result"（绝对路径，至多 max_select_count 个）；取消 RESULT_CANCELED
 */
public class PhotoPickerActivity extends Activity {

    private static final int REQUEST_PICK = 1;

    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Read before the restore check, because onActivityResult needs maxCount after recreation
        // as well.
        maxCount = intent.getIntExtra("max_select_count", 9);
        // select_count_mode 1, the default, allows multiple selection; any other value asks for a
        // single item.
        boolean multi = intent.getIntExtra("select_count_mode", 1) == 1;
        String filter = intent.getStringExtra("filter");

        if (savedInstanceState != null) {
            return;
        }
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        if ("video".equals(filter)) {
            pick.setType("video/*");
        } else if ("none".equals(filter)) {
            pick.setType("*/*");
            pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            pick.setType("image/*");
        }
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi);
        startActivityForResult(pick, REQUEST_PICK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        // A multiple pick arrives in ClipData, while a single pick may come only through getData.
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        ArrayList<String> result = new ArrayList<>();
        // One timestamped folder per result, with one numbered subfolder per item, lets two picks
        // share a display name without overwriting each other.
        File dir = new File(getCacheDir(), "picker_" + System.currentTimeMillis());
        dir.mkdirs();
        int index = 0;
        for (Uri uri : uris) {
            // The limit counts successful copies, so a failed item does not use up a slot.
            if (result.size() >= maxCount) {
                break;
            }
            File sub = new File(dir, String.valueOf(index++));
            sub.mkdirs();
            // Wrapping the name in File and taking getName keeps only its last path segment.
            File target = new File(sub, new File(getName(uri)).getName());
            try (InputStream in = getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(target)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                result.add(target.getAbsolutePath());
            } catch (Exception e) {
                LogHelper.err(PhotoPickerActivity.class, e.getMessage());
            }
        }
        Intent out = new Intent();
        out.putStringArrayListExtra("select_result", result);
        setResult(RESULT_OK, out);
        finish();
    }

    private String getName(Uri uri) {
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogHelper.err(PhotoPickerActivity.class, e.getMessage());
        }
        // When the provider gives no display name, falls back to the last segment of the Uri path.
        return new File(uri.getPath()).getName();
    }
}
