/*
 * Routes Android audio output from a mode string, matched regardless of case. "Phone" sends sound
 * to the earpiece in communication mode, and "Speaker" sends it to the loudspeaker in normal mode.
 * Empty or unknown modes leave routing untouched.
 */
package fox.core.ext.audio.play;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import fox.core.Platform;

public class PlayModeHelper {

    public static final String PHONE = "Phone";
    public static final String SPEAKER = "Speaker";

    static void switchMode(String mode) {
        if (TextUtils.isEmpty(mode)) {
            return;
        }
        if (PHONE.equalsIgnoreCase(mode)) {
            changeToReceiver();
        } else if (SPEAKER.equalsIgnoreCase(mode)) {
            changeToSpeaker();
        }
    }

    /**
     * 切换成扬声器模式
     */
    private static void changeToSpeaker() {
        AudioManager audioManager = (AudioManager) Platform.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(true);
    }

    /**
     * 切换成耳机模式
     */
    private static void changeToHeadset() {
        AudioManager audioManager = (AudioManager) Platform.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Turns the speakerphone off but, unlike the receiver route, leaves the audio mode as it
        // is.
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * 切换到听筒模式
     */
    private static void changeToReceiver() {
        AudioManager audioManager = (AudioManager) Platform.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(false);
        // MODE_IN_COMMUNICATION exists only from Honeycomb onward, so older releases fall back to
        // MODE_IN_CALL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }
}
