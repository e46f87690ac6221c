/*
 * Hosts a WritePad in a dialog-sized window and saves its drawing to a file. onCreate reads an
 * optional JSON string from the "params" extra for window width, height and output path. It then
 * sizes the window, adds the pad to the layout and wires clear, OK and cancel buttons. OK and
 * cancel end through the private setResult, which puts a text under "result", sets the code and
 * finishes. Clear only wipes the pad.
 */
package fox.core.ext.writepad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import fox.core.ext.R;
import fox.core.util.BitmapUtil;
import fox.core.util.DisplayUtil;

import org.json.JSONObject;
import org.json.JSONTokener;

public class WritePadActivity extends Activity {
    private WritePad writePad;
    /**
     * Output file path from the params; OK refuses to save while it is null or empty.
     */
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_write_pad);
        // A touch outside the window does not close it.
        setFinishOnTouchOutside(false);

        // -1 means not configured, and the window then falls back to a fraction of the display
        // size below.
        int width = -1,
            height = -1;

        Intent intent = getIntent();
        if (intent != null) {
            try {
                String params = intent.getStringExtra("params");

                JSONObject config = null;
                // nextValue must yield a JSON object. Any other value makes the cast throw, and
                // the catch below logs it.
                if((params != null) && (params.length() > 0)) {
                    JSONTokener jsonParser = new JSONTokener(params);
                    config = (JSONObject) jsonParser.nextValue();
                }

                if (config != null) {
                    String s;
                    if (config.has("width")) {
                        // Width is either a percentage of DisplayUtil's screen width, so "50%" on
                        // a 1080 px screen gives 540, or a number that getInt reads and sp2px
                        // converts. getString also returns numbers as text, so a plain 300 takes
                        // the second branch.
                        s = config.getString("width");
                        if (s.endsWith("%")) {
                            s = s.substring(0, s.length() - 1);
                            double per = Double.parseDouble(s) / 100;
                            int screenWidth = DisplayUtil.getScreenWidth();
                            width = (int) (screenWidth * per);
                        } else {
                            width = config.getInt("width");
                            width = DisplayUtil.sp2px(this, width);
                        }
                    }

                    // Height accepts the same two forms, measured against the screen height.
                    if (config.has("height")) {
                        s = config.getString("height");
                        if (s.endsWith("%")) {
                            s = s.substring(0, s.length() - 1);
                            double per = Double.parseDouble(s) / 100;
                            int screenHeight = DisplayUtil.getScreenHeight();
                            height = (int) (screenHeight * per);
                        } else {
                            height = config.getInt("height");
                            height = DisplayUtil.sp2px(this, height);
                        }
                    }

                    if (config.has("path")) {
                        path = config.getString("path");
                    }
                }
            }
            catch (Exception ex) {
                // A parse error is only logged. Values set before it are kept, and the rest keep
                // their defaults.
                Log.e("wirtePad", ex.getMessage(), ex);
            }
        }

        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();

        Point outSize = new Point();
        // The defaults are 80% of the display width and 70% of its height, so 1080x1920 gives
        // 864x1344.
        d.getSize(outSize);

        if (height == -1)
            p.height = (int) (outSize.y * 0.7);
        else
            p.height = height;
        if (width == -1)
            p.width = (int) (outSize.x * 0.8);
        else
            p.width = width;

        p.alpha = 1.0f;
        // Full opacity, and nothing behind the window is dimmed.
        p.dimAmount = 0.0f;
        getWindow().setAttributes(p);

        // The pad is created in code and added to the layout's frame. Its bitmap gets its real
        // size once the frame lays it out.
        writePad = new WritePad(this);
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.tablet_view);
        frameLayout.addView(writePad);
        writePad.requestFocus();

        Button btnClear = (Button) findViewById(R.id.tablet_clear);
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                writePad.clear();
            }
        });

        Button btnOk = (Button) findViewById(R.id.tablet_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a path the dialog finishes with RESULT_CANCELED, and the "result"
                // text gives the reason.
                if ((path == null) || (path.length() == 0)) {
                    setResult(Activity.RESULT_CANCELED, "文件路径不存在");
                    return;
                }

                try {
                    // Saves the pad's live bitmap, which holds only strokes already committed. On
                    // success the path itself is the result text.
                    Bitmap bitmap = writePad.getCacheBitmap();
                    BitmapUtil.saveBitmap(bitmap, path);
                    setResult(Activity.RESULT_OK, path);
                }
                catch (Exception ex) {
                    Log.e("writepad", ex.getMessage(), ex);
                    // A failed save reports RESULT_CANCELED, with the exception message as the
                    // result text.
                    setResult(Activity.RESULT_CANCELED, ex.getMessage());
                }
            }
        });

        Button btnCancel = (Button) findViewById(R.id.tablet_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports RESULT_CANCELED with a fixed text.
                setResult(Activity.RESULT_CANCELED, "取消");
            }
        });
    }

    /**
     * Logs the outcome, puts the text under the "result" extra, sets the code and finishes, so
     * every call closes the activity.
     */
    private void setResult(int code, String res) {
        Log.e("result", "code:" + code + ",message:" + res);
        Intent data = new Intent();
        data.putExtra("result", res);
        setResult(code, data);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items to the menu.
        return true;
    }
}
