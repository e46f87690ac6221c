/*
 * Drives a fingerprint prompt's icon, status text and two buttons from the platform
 * FingerprintManager authentication callbacks. It relays the final outcome to its own Callback
 * after a short delay, so the user sees the result first. startListening begins a scan with a
 * fresh CancellationSignal, and stopListening cancels it while marking the cancellation as
 * self-made, so the error that follows is ignored. Help and failed-match events show a warning,
 * which mResetErrorTextRunnable turns back into the hint 1600 ms after the latest one.
 */
package fox.core.finger.utils;

import android.annotation.SuppressLint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fox.core.finger.FingerPrintManager;
import fox.core.finger.R;
import fox.core.util.LogHelper;

/**
 * Small helper class to manage text/icon around fingerprint authentication UI.
 */
@SuppressLint("NewApi")
public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    private final Class TAG = FingerprintUiHelper.class;
    /**
     * This 1600 ms is how long a warning stays up, and also the delay before a real error is
     * passed to onError.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    /**
     * Pause between showing the success state and calling onAuthenticated.
     */
    private static final long SUCCESS_DELAY_MILLIS = 1300;

    private final FingerprintManager mFingerprintManager;
    private final ImageView mIcon;
    private final TextView mErrorTextView;
    private final Callback mCallback;
    /**
     * Null when no scan is running; stopListening uses this to decide whether there is anything to
     * cancel.
     */
    private CancellationSignal mCancellationSignal;

    /**
     * Set only by stopListening, so onAuthenticationError can tell a cancellation this helper
     * asked for from a real error.
     */
    private boolean mSelfCancelled;

    private Button mSecondDialogButton;
    private Button mCancleButton;

    public FingerprintUiHelper(FingerprintManager fingerprintManager,
                               ImageView icon, TextView errorTextView,Button secondDialogButton,Button cancleButton, Callback callback) {
        mFingerprintManager = fingerprintManager;
        mIcon = icon;
        mErrorTextView = errorTextView;
        mCallback = callback;
        this.mSecondDialogButton = secondDialogButton;
        this.mCancleButton = cancleButton;
    }

    /**
     * Checks whether fingerprint authentication is available.
     */
    public boolean isFingerprintAuthAvailable() {
        // Needs both hardware and at least one enrolled fingerprint. Otherwise startListening
        // returns without starting a scan or changing the icon.
        return mFingerprintManager.isHardwareDetected()
                && mFingerprintManager.hasEnrolledFingerprints();
    }

    public void startListening(FingerprintManager.CryptoObject cryptoObject) {
        if (!isFingerprintAuthAvailable()) {
            return;
        }
        // Each scan gets its own signal and clears the self-cancel flag, so an earlier
        // stopListening does not mute errors from this scan.
        mCancellationSignal = new CancellationSignal();
        mSelfCancelled = false;
        // The line below prevents the false positive inspection from Android Studio
        // noinspection ResourceType
        mFingerprintManager
                .authenticate(cryptoObject, mCancellationSignal, 0 /* flags */, this, null);
        mIcon.setImageResource(R.drawable.ic_fp_40px);
    }

    public void stopListening() {
        // The guard makes repeated calls, or a call before any scan, do nothing. The flag is set
        // before cancel so the error callback the cancellation causes is suppressed.
        if (mCancellationSignal != null) {
            mSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, final CharSequence errString) {
        // A real error hides both buttons and shows the message. After 1600 ms it passes the code
        // and text to the Callback, and the cast there assumes the platform supplies a String.
        if (!mSelfCancelled) {
            mSecondDialogButton.setVisibility(View.GONE);
            mCancleButton.setVisibility(View.GONE);
            showError(errString);
            mIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCallback.onError(errMsgId,(String) errString);
                }
            }, ERROR_TIMEOUT_MILLIS);
        }
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        String helpS = String.valueOf(helpString);
        LogHelper.info(FingerPrintManager.class," onAuthenticationHelp helpMsgId "+helpMsgId+" helpString "+helpS);
        // Help messages only use the warning display and are never forwarded to the Callback.
        showError(helpString);
    }

    @Override
    public void onAuthenticationFailed() {
        LogHelper.info(FingerPrintManager.class," onAuthenticationFailed");
        // A rejected finger only shows the not-recognized text; nothing reaches the Callback.
        showError(mIcon.getResources().getString(
                R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        // Cancels any pending reset so it cannot replace the success text with the hint during the
        // 1300 ms pause.
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mIcon.setImageResource(R.drawable.ic_fingerprint_success);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.success_color, null));
        mErrorTextView.setText(
                mErrorTextView.getResources().getString(R.string.fingerprint_success));
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onAuthenticated();
            }
        }, SUCCESS_DELAY_MILLIS);
    }

    /**
     * Replacing the pending reset, rather than adding a second one, means the hint returns 1600 ms
     * after the latest warning, not the first.
     */
    private void showError(CharSequence error) {
        mIcon.setImageResource(R.drawable.ic_fingerprint_error);
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.warning_color, null));
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }

    /**
     * Restores the idle hint text, hint colour and default icon.
     */
    private Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(
                    mErrorTextView.getResources().getColor(R.color.hint_color, null));
            mErrorTextView.setText(
                    mErrorTextView.getResources().getString(R.string.fingerprint_hint));
            mIcon.setImageResource(R.drawable.ic_fp_40px);
        }
    };

    public interface Callback {

        void onAuthenticated();

        void onError(int errMsgId, String errorMsg);
    }
}
