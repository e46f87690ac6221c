/*
 * Drives PrivacyServiceProtocolDialog on a fully set-up MyBaseActivity under Robolectric by
 * clicking its buttons and links. Each test then checks three outcomes: how often the consent
 * callback ran, whether the activity is finishing, and what isAgree reports. The agree test also
 * shows that once agreement is stored, a later show call runs the callback at once and builds no
 * dialog.
 */
package fox.core.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.com.torlario.yuoa.common.MyBaseActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Privacy consent on launch: refuse closes the screen, agree is remembered and goes on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyServiceProtocolDialogTest {

    private MyBaseActivity activity;
    /**
     * Counts consent callback runs. Each lambda passed to show increments it, so 0, 1 or 2 tells
     * whether and how often show went on.
     */
    private int agreed;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the dialog has a live
        // window to attach to.
        activity = Robolectric.buildActivity(MyBaseActivity.class).setup().get();
        agreed = 0;
    }

    @Test
    public void refuseClosesTheScreenAndIsNotRemembered() {
        PrivacyServiceProtocolDialog.show(activity, () -> agreed++);
        // getLatestDialog returns the last dialog shown in this test. The cast holds only if show
        // builds an androidx AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs whatever the click left queued on the main looper before the checks.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(0, agreed);
        assertFalse(PrivacyServiceProtocolDialog.isAgree(activity));
    }

    @Test
    public void agreeIsRememberedAndGoesOnWithoutAskingAgain() {
        PrivacyServiceProtocolDialog.show(activity, () -> agreed++);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(R.id.tv_privacy);
        Spanned message = (Spanned) text.getText();
        String service = activity.getString(R.string.dialog_privacy_service_agreement);
        String privacy = activity.getString(R.string.dialog_privacy_privacy_agreement);
        assertTrue(message.toString().contains(service) && message.toString().contains(privacy));

        // the first link opens the service agreement page
        ClickableSpan[] links = message.getSpans(0, message.length(), ClickableSpan.class);
        // Exactly two links are expected, one for each agreement name checked above.
        assertEquals(2, links.length);
        links[0].onClick(text);
        // Pops the next recorded start intent, so this sees only the start caused by the link
        // click.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyServiceProtocolActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(activity.getString(R.string.dialog_privacy_service_url),
                opened.getStringExtra(PrivacyServiceProtocolActivity.EXTRA_KEY_START_URL));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, agreed);
        assertFalse(activity.isFinishing());
        assertTrue(PrivacyServiceProtocolDialog.isAgree(activity));

        // next launch: no dialog, straight on
        Dialog before = ShadowDialog.getLatestDialog();
        PrivacyServiceProtocolDialog.show(activity, () -> agreed++);
        // agreed reaches 2 without any click, and the latest dialog is the same object, so no new
        // dialog was shown.
        assertEquals(2, agreed);
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
