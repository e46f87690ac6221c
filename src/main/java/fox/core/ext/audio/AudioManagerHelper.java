/*
 * Bridges Android audio focus to a small callback interface. setAudioFocusChangeListener stores
 * the listener and requests lasting focus on the music stream. The platform then reports each
 * change through the inner system listener, which turns it into a lose or obtain event.
 */
package fox.core.ext.audio;

import android.content.Context;
import android.media.AudioManager;

import fox.core.Platform;

public class AudioManagerHelper {

    private AudioFocusChangeListener mAudioFocusChangeListener;

    /**
     * The three loss kinds (permanent, transient and duckable) all go to onLoseFocus with the raw
     * code. Only a full AUDIOFOCUS_GAIN goes to onObtainFocus, and any other code is ignored.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChange = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    if (mAudioFocusChangeListener != null) {
                        mAudioFocusChangeListener.onLoseFocus(focusChange);
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    if (mAudioFocusChangeListener != null) {
                        mAudioFocusChangeListener.onObtainFocus(focusChange);
                    }
                    break;
            }
        }
    };

    public void setAudioFocusChangeListener(AudioFocusChangeListener listener) {
        // A null listener is skipped entirely, so no focus request is made.
        if (listener != null) {
            this.mAudioFocusChangeListener = listener;
            AudioManager mAudioManager = (AudioManager) Platform.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            mAudioManager.requestAudioFocus(mAudioFocusChange, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    public interface AudioFocusChangeListener {
        void onObtainFocus(int focusChange);

        void onLoseFocus(int focusChange);
    }

}
