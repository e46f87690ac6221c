/*
 * Static helpers that show native UI for callers passing an ICallback or JSON options. One shows
 * an action sheet that reports the chosen item; another builds a custom Toast from a JSON config.
 * The toast's background string goes through stringToColor, which accepts hex forms as well as
 * rgb() and rgba() forms. stringToColor relies on stringSplit to split the component list.
 */
package com.velraria.nativeui.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velraria.nativeui.R;
import com.obnozo.framework.callback.ICallback;

import fox.core.cons.GlobalCode;
import fox.core.file.FileAccessor;
import fox.core.util.DisplayUtil;
import fox.core.util.json.JsonHelper;

import java.util.StringTokenizer;

import org.json.JSONException;
import org.json.JSONObject;

public class NativeUiUtil {
    /**
     * 显示选择弹框
     * @param activity
     * @param title
     * @param content
     * @param cancel
     * @param callback
     */
    public static void showActionSheet(final Activity activity, String title, final String[] content, String cancel, final ICallback callback) {
        // Item clicks and the cancel button both end in the same callback, with different codes.
        ActionSheet.init(activity)
                .setTitle(title)
                .setTheme(R.style.ActionSheetStyleIOS7)
                .setItemTexts(content)
                .setItemClickListener(new ActionSheet.ItemClikListener() {
                    @Override
                    public void onitemClick(ActionSheet actionSheet, int index) {
                        // Reports success code "0" with a JSON object holding the tapped index and
                        // the matching text; for example, index 1 of {"A","B"} gives
                        // {"index":1,"content":"B"}.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("index", index);
                            jsonObject.put("content", content[index]);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.run("0", "", jsonObject);
                    }
                })
                .setCancelText(cancel, new ActionSheet.CancelListener() {
                    @Override
                    public void onCancelClick(ActionSheet actionSheet) {
                        // Cancel reports the bridge's general cancel code and its message, with an
                        // empty payload.
                        callback.run(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_GENERAL_CANCEL), "");
                    }
                })
                .show();
    }

    /**
     * 显示Toast
     *
     * @param context
     * @param content
     * @param config
     */
    public static void showToast(Context context, String content, JSONObject config) throws JSONException {
        // When config is null or a key is missing or null, the defaults are a short duration,
        // horizontal centering and bottom placement.
        int duration = 0;
        int horizontalAlign = Gravity.CENTER_HORIZONTAL;
        int verticalAlign = Gravity.BOTTOM;
        // hasBackground marks whether a color was given. Any parsed color counts, whatever its
        // alpha; for example, rgba(0,0,0,0.3) gives alpha 76 and is used as given.
        int backgroundColor = 1;
        boolean hasBackground = false;
        if (config != null) {
            if (!config.isNull("duration")) {
                duration = JsonHelper.getInt(config, "duration", 0);
            }
            if (!config.isNull("align")) {
                String align = JsonHelper.getString(config, "align", "");
                // Any align value other than left or right, including an empty one, centers
                // horizontally.
                if ("left".equals(align)) {
                    horizontalAlign = Gravity.LEFT;
                } else if ("right".equals(align)) {
                    horizontalAlign = Gravity.RIGHT;
                } else {
                    horizontalAlign = Gravity.CENTER_HORIZONTAL;
                }
            }
            if (!config.isNull("verticalAlign")) {
                String vAlign = JsonHelper.getString(config, "verticalAlign", "");
                // Unlike align, an unrecognized verticalAlign centers vertically instead of
                // keeping the bottom default; for example, "middle" gives CENTER_VERTICAL.
                if ("top".equals(vAlign)) {
                    verticalAlign = Gravity.TOP;
                } else if ("bottom".equals(vAlign)) {
                    verticalAlign = Gravity.BOTTOM;
                } else {
                    verticalAlign = Gravity.CENTER_VERTICAL;
                }
            }
            if (!config.isNull("background")) {
                String background = JsonHelper.getString(config, "background", "");
                // An empty background string leaves the default background; a malformed non-empty
                // one can make stringToColor throw NumberFormatException.
                if (!FileAccessor.getInstance().isEmpty(background)) {
                    backgroundColor = stringToColor(background);
                    hasBackground = true;
                }
            }
        }
        // 创建toast
        final Toast toast = new Toast(context.getApplicationContext());
        // The Toast gets the application context, while its content views use the given context.
        LinearLayout linearLayout = new LinearLayout(context);
        int paddingHorizontal = DisplayUtil.dip2px(context, 10);
        int paddingVertical = DisplayUtil.dip2px(context, 8);
        linearLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        linearLayout.setGravity(Gravity.CENTER);
        // On devices whose brand is xiaomi the system toast frame is reused, tinted with the given
        // color in SRC mode when a background was given.
        if (Build.BRAND.equalsIgnoreCase("xiaomi")) {
            if (hasBackground) {
                Drawable mDrawable = context.getResources().getDrawable(android.R.drawable.toast_frame);
                mDrawable.setColorFilter(backgroundColor, PorterDuff.Mode.SRC);
                linearLayout.setBackground(mDrawable);
            } else
                linearLayout.setBackgroundResource(android.R.drawable.toast_frame);
        } else {
            // Other brands get a rounded rectangle filled with the given color, or with
            // 0xB2000000, which is black at alpha 178 of 255.
            GradientDrawable drawable = new GradientDrawable();
            // The corner radius equals the 8 dp vertical padding in pixels.
            drawable.setCornerRadius(paddingVertical);
            drawable.setShape(GradientDrawable.RECTANGLE);
            // backgroundColor；背景色
            if (hasBackground)
                drawable.setColor(backgroundColor);
            else
                drawable.setColor(0xB2000000);
            linearLayout.setBackground(drawable);
        }
        // 设置文本布局参数
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayoutParams.gravity = Gravity.CENTER;
        final TextView tv = new TextView(context);
        tv.setText(content);
        tv.setTextColor(Color.parseColor("#ffffffff"));
        tv.setLayoutParams(mLayoutParams);
        linearLayout.addView(tv);
        toast.setView(linearLayout);
        // Vertical and horizontal gravities are OR-ed, so top with left gives TOP|LEFT, and the
        // toast's existing offsets are kept.
        toast.setGravity(verticalAlign | horizontalAlign, toast.getXOffset(), toast.getYOffset());
        // Only durations above 2 give LENGTH_LONG: 3 is long, while 2, 0 or a negative value is
        // short.
        if (duration > 2) {
            toast.setDuration(Toast.LENGTH_LONG);
        } else {
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * 颜色转换
     *
     * @param color 支持以下格式
     *              #RGB
     *              #RRGGBB
     *              RGB
     *              RRGGBB
     *              rgb(255,0,0)
     *              rgba(255,0,0,0.3)
     * @return
     */
    public static int stringToColor(String color) {
        int resultColor;
        String[] tempRGBs = null;
        int alpha = 255;
        int red = 255;
        int green = 255;
        int blue = 255;
        boolean rgb = false;
        // Lengths 3, 4, 6 and 7 are read as hex; every rgb() or rgba() string is longer, for
        // example "rgb(1,2,3)" has 10 characters.
        if (color.length() == 4 || color.length() == 7 || color.length() == 3 || color.length() == 6) {
            if (color.length() == 4 || color.length() == 7) {
                // For 4 or 7 characters the leading character, expected to be '#', is dropped.
                color = color.substring("#".length());
            }
            // The short form doubles each digit, so "f80" becomes "ff8800".
            if (color.length() == 3) {
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < 3; i++) {
                    stringBuffer.append(color.charAt(i)).append(color.charAt(i));
                }
                color = stringBuffer.toString();
            }
            // Full alpha is added on top, so "#ff8800" yields 0xFFFF8800, which is negative as an
            // int but is the usual ARGB value.
            resultColor = (alpha << 24) + Integer.parseInt(color, 16);
        } else {
            // rgba/rgb
            if (color.startsWith("rgba")) {
                // Strips "rgba(" and the final character, so "rgba(255,0,0,0.3)" leaves
                // "255,0,0,0.3".
                color = color.substring("rgba".length() + 1, color.length() -1);
                tempRGBs = stringSplit(color, ",");
                rgb = true;
            } else {
                // This check comes only after the rgba one, since every rgba string also starts
                // with rgb; the rgb flag is set only on the rgba path.
                if (color.startsWith("rgb")) {
                    color = color.substring("rgb".length() + 1, color.length() - 1);
                    tempRGBs = stringSplit(color, ",");
                }
            }
            // With neither prefix, all components stay 255 and the result is opaque white,
            // 0xFFFFFFFF.
            if (tempRGBs != null) {
                if (!rgb) {
                    red = Integer.parseInt(tempRGBs[0]);
                    green = Integer.parseInt(tempRGBs[1]);
                    blue = Integer.parseInt(tempRGBs[2]);
                } else {
                    red = Integer.parseInt(tempRGBs[0]);
                    green = Integer.parseInt(tempRGBs[1]);
                    blue = Integer.parseInt(tempRGBs[2]);
                    // The fourth value scales 255 and is truncated: 0.3 gives 76, so the example
                    // yields 0x4CFF0000; for rgb the alpha stays 255.
                    alpha = (int) (alpha * Float.parseFloat(tempRGBs[3]));
                }
            }
            // Packs the components by shifting each into its byte, so rgb(255,0,0) gives
            // 0xFFFF0000.
            resultColor = (alpha << 24) + (red << 16) + (green << 8) + (blue);
        }
        return resultColor;
    }

    /**
     * 拆分字符串
     */
    public static String[] stringSplit(String str, String regex) {
        // Returns null rather than an empty array when the string or the delimiter is empty.
        if (TextUtils.isEmpty(str) || TextUtils.isEmpty(regex)) {
            return null;
        }
        // StringTokenizer treats each character of regex as a separate delimiter, not as a regular
        // expression, and skips empty tokens: "1,,2" gives two tokens.
        StringTokenizer st = new StringTokenizer(str, regex, false);
        String[] as = new String[st.countTokens()];
        int i = 0;
        while (st.hasMoreElements()) {
            // Tokens are trimmed, so "255, 0, 0" parses in stringToColor.
            as[i] = st.nextToken().trim();
            i++;
        }
        return as;
    }
}
