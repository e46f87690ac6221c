/*
 * Shows a one-time, non-cancelable consent dialog whose message contains two tappable links, and
 * records the user's acceptance through PreferencesUtil. show() checks the stored flag first: once
 * accepted, the callback runs at once and no dialog appears. Each link opens
 * PrivacyServiceProtocolActivity with a URL and title taken from string resources, while refusing
 * closes the calling activity.
 */
package fox.core.protocol;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import fox.core.util.PreferencesUtil;

public class PrivacyServiceProtocolDialog {

    /**
     * Preference key holding the accepted flag, read with false as its default.
     */
    private static final String PROTOCOL_AGREE_STATE = "protocol_agree_state_key";

    public static void show(Activity activity) {
        show(activity, null);
    }

    public static void show(Activity activity, ProtocolCallback callback) {

        // A finishing activity cannot host a dialog, so the call is dropped and the callback is
        // not run.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (isAgree(activity)) {
            if (callback != null) {
                callback.onAgree();
            }
            return;
        }

        View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_protocol_privacy_message, null);
        TextView tvContent = contentView.findViewById(R.id.tv_privacy);

        View titleView = activity.getLayoutInflater().inflate(R.layout.dialog_protocol_privacy_title, null);
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(setStringSpan(activity));
        // With setCancelable(false), back presses and outside taps cannot dismiss the dialog; only
        // the two buttons close it.
        new AlertDialog.Builder(activity)
                .setCustomTitle(titleView)
                .setView(contentView)
                .setPositiveButton(activity.getString(R.string.dialog_privacy_btn_agree), (dialogInterface, i) -> {
                    dialogInterface.cancel();
                    // The flag is saved before the callback, so code run from onAgree already sees
                    // isAgree() as true.
                    saveAgreeState(activity, true);
                    if (callback != null) {
                        callback.onAgree();
                    }
                }).setNegativeButton(activity.getString(R.string.dialog_privacy_btn_refuse), (dialogInterface, i) -> {
            // Refusing saves nothing, so the next show() call asks again.
            dialogInterface.cancel();
            if (activity != null) {
                activity.finish();
            }
        }).setCancelable(false).create()
                .show();
    }


    /**
     * Formats the message template with both link texts, then attaches a click span over the first
     * occurrence of each. The formatted message must contain both texts, since indexOf returns -1
     * when one is absent. For example, if string1 is 5 characters long and found at index 12, its
     * span covers 12 to 17.
     */
    private static SpannableString setStringSpan(Activity activity) {
        final Resources resources = activity.getResources();
        String string1 = activity.getString(R.string.dialog_privacy_service_agreement);
        String string2 = activity.getString(R.string.dialog_privacy_privacy_agreement);
        String spannableStr = activity.getString(R.string.dialog_privacy_privacyListener, string1, string2);
        SpannableString spannableString = new SpannableString(spannableStr);
        int start1 = spannableString.toString().indexOf(string1);
        int start2 = spannableString.toString().indexOf(string2);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ((TextView) view).setHighlightColor(resources.getColor(android.R.color.transparent));
                openUserXY(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Draws the link text in the success color without the default underline.
                ds.setColor(resources.getColor(R.color.success_color));
                ds.setUnderlineText(false);
            }
        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                ((TextView) view).setHighlightColor(resources.getColor(android.R.color.transparent));
                openUserZC(activity);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(resources.getColor(R.color.success_color));
                ds.setUnderlineText(false);
            }
        };

        // INCLUSIVE_EXCLUSIVE lets text inserted at a span's start join the span, but not text
        // inserted at its end.
        spannableString.setSpan(clickableSpan1, start1, start1 + string1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickableSpan2, start2, start2 + string2.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    public static boolean isAgree(Context context) {
        // Returns false until saveAgreeState(context, true) has stored the flag under
        // PROTOCOL_AGREE_STATE.
        Object param = PreferencesUtil.getInstance().init(context).getParam(PROTOCOL_AGREE_STATE, false);
        return (boolean) param;
    }

    public static void saveAgreeState(Context context, boolean state) {
        PreferencesUtil.getInstance().init(context).saveParam(PROTOCOL_AGREE_STATE, state);
    }

    /**
     * The opened page closes itself at once if url is empty.
     */
    public static void gotoProtocolPage(Activity activity, String url, String title) {
        if (activity == null) return;
        Intent intent = new Intent(activity, PrivacyServiceProtocolActivity.class);
        intent.putExtra(PrivacyServiceProtocolActivity.EXTRA_KEY_START_URL, url);
        intent.putExtra(PrivacyServiceProtocolActivity.EXTRA_KEY_TITLE, title);
        activity.startActivity(intent);
    }

    /**
     * Target of the first link, the service agreement.
     */
    public static void openUserXY(Activity activity) {
        String url = activity.getString(R.string.dialog_privacy_service_url);
        String title = activity.getString(R.string.dialog_privacy_service_txt_agreement);
        gotoProtocolPage(activity, url, title);
    }

    /**
     * Target of the second link, the privacy agreement.
     */
    public static void openUserZC(Activity activity) {
        Resources resources = activity.getResources();
        String url = activity.getString(R.string.dialog_privacy_privacy_url);
        String title = activity.getString(R.string.dialog_privacy_txt_agreement);
        gotoProtocolPage(activity, url, title);
    }

    /**
     * Invoked only once consent exists, either stored earlier or given by tapping the agree
     * button.
     */
    public interface ProtocolCallback {
        void onAgree();
    }

}
