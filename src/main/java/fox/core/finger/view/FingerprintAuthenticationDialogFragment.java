/*
 * Shows the fingerprint dialog and turns every outcome into one FingerMessageEvent posted on the
 * default EventBus. Callers call setStage and setCryptoObject before the dialog is shown.
 * onCreateView then wires the buttons for that stage and creates the FingerprintUiHelper that
 * onResume, onPause and report use. Sensor results arrive through the helper's onAuthenticated and
 * onError callbacks. Button clicks and cancels also route into report. report stops listening,
 * posts the code and dismisses the dialog, at most once per instance.
 */
package fox.core.finger.view;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fox.core.finger.R;
import fox.core.finger.bean.FingerMessageEvent;
import fox.core.finger.utils.FingerprintUiHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * 指纹验证弹框。结果以 FingerMessageEvent 发出（由 FingerPrintManager 接收）：
 * -1 取消，0 失败，1 成功，2 指纹已改变，3 切换到密码，4 已锁定
 */
public class FingerprintAuthenticationDialogFragment extends DialogFragment implements FingerprintUiHelper.Callback {

    /**
     * Picks the button texts and actions: FINGERPRINT listens for a finger, while the other two
     * stages only show a message.
     */
    public enum Stage {
        FINGERPRINT,
        NEW_FINGERPRINT_ENROLLED,
        PASSWORD
    }

    private Stage mStage = Stage.FINGERPRINT;
    private FingerprintManager.CryptoObject mCryptoObject;
    private FingerprintUiHelper mFingerprintUiHelper;
    /**
     * Set by the first report so later clicks, cancels or sensor callbacks post nothing more.
     */
    private boolean mReported;

    public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }

    public void setStage(Stage stage) {
        mStage = stage;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the stage, crypto object and reported flag across
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.fingerprint_title));
        View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);
        ImageView icon = v.findViewById(R.id.fingerprint_icon);
        TextView status = v.findViewById(R.id.fingerprint_status);
        Button cancelButton = v.findViewById(R.id.cancel_button);
        Button secondButton = v.findViewById(R.id.second_dialog_button);
        // Cancel reports -1. In FINGERPRINT and PASSWORD stages the second button reports 3; after
        // a new enrollment it reports 2.
        cancelButton.setOnClickListener(view -> report(-1));
        if (mStage == Stage.FINGERPRINT) {
            secondButton.setText(R.string.fingerprint_use_password);
            secondButton.setOnClickListener(view -> report(3));
        } else if (mStage == Stage.NEW_FINGERPRINT_ENROLLED) {
            status.setText(R.string.fingerprint_new_enrolled);
            secondButton.setText(R.string.fingerprint_ok);
            secondButton.setOnClickListener(view -> report(2));
        } else {
            status.setText(R.string.fingerprint_password_hint);
            secondButton.setText(R.string.fingerprint_ok);
            secondButton.setOnClickListener(view -> report(3));
        }
        // The helper gets the icon, status text and both buttons so it can update them while
        // sensor results come in.
        mFingerprintUiHelper = new FingerprintUiHelper(
                getActivity().getSystemService(FingerprintManager.class), icon, status, secondButton, cancelButton, this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mStage == Stage.FINGERPRINT) {
            // Only the FINGERPRINT stage starts the sensor. The other stages wait for a button
            // click.
            mFingerprintUiHelper.startListening(mCryptoObject);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping on pause releases the sensor whenever the dialog leaves the foreground;
        // onResume starts it again.
        mFingerprintUiHelper.stopListening();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or a touch outside the dialog counts as a cancel, -1.
        report(-1);
    }

    @Override
    public void onAuthenticated() {
        report(1);
    }

    @Override
    public void onError(int errMsgId, String errorMsg) {
        // Both temporary and permanent lockout report 4. Every other error reports 0, which also
        // ends the dialog, so a failed read is not retried here.
        boolean locked = errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                || errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT;
        report(locked ? 4 : 0);
    }

    /**
     * 每次弹框只报告一次结果，然后关闭
     */
    private void report(int code) {
        if (mReported) {
            return;
        }
        mReported = true;
        // The sensor is stopped before the event is posted and the dialog is dismissed. Dismissal
        // is skipped when the dialog is already gone, and allowing state loss lets it run after
        // the state has been saved.
        mFingerprintUiHelper.stopListening();
        EventBus.getDefault().post(new FingerMessageEvent(code));
        if (getDialog() != null && getDialog().isShowing()) {
            dismissAllowingStateLoss();
        }
    }
}
