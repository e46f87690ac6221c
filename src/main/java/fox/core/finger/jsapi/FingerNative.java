/*
 * Routed bridge entry point that matches a script action name, ignoring case, and hands it to a
 * new FingerInfo. Each outcome is reported through the framework ICallback as code, message and
 * payload. Verification and touch-ID update are asynchronous and answer from the IFingerCallBack
 * methods. The two availability queries answer at once with FingerInfo's JSON. No action reads the
 * params string, and unknown actions get the bridge action-exception code with an empty payload.
 */
package fox.core.finger.jsapi;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.facade.INative;

import fox.core.cons.GlobalCode;
import fox.core.finger.IFingerCallBack;
import fox.core.finger.R;
import fox.core.finger.bean.FingerRecognizeBean;
import fox.core.util.LogHelper;
import fox.core.util.ResourseUtil;
import fox.core.util.json.GsonHelper;

/**
 * The router finds this class by this exact path string.
 */
@Route(path = "/obnozo_finger" + "/FingerNative")
public class FingerNative implements INative {
    private final Class TAG = FingerNative.class;
    public FingerNative() {}

    @Override
    public void init(Context context) {

    }

    @Override
    public void call(String action, String params, final ICallback callback) {
        if ("fingerPrintVerification".equalsIgnoreCase(action)) {
            //指纹识别
            new FingerInfo().fingerPrintVerification(new IFingerCallBack() {
                @Override
                public void onSuccess(String code, String requestMsg) {
                    LogHelper.info(TAG, " fingerPrintVerification onSuccess ");
                    // The success payload carries status 0 and the FINGER_OK message. The code and
                    // message passed on come from the verification callback itself.
                    FingerRecognizeBean fingerRecognizeBean = new FingerRecognizeBean(0, GlobalCode.FingerCode.getMsgByCode(GlobalCode.FingerCode.FINGER_OK));
                    callback.run(code, requestMsg, GsonHelper.toJsonString(fingerRecognizeBean));
                }

                @Override
                public void onFaild(String code, String errorMsg) {
                    // The failure payload uses status 1 and repeats the error text, both as the
                    // callback message and inside the JSON.
                    FingerRecognizeBean fingerRecognizeBean = new FingerRecognizeBean(1, errorMsg);
                    LogHelper.info(TAG, " fingerPrintVerification onFaild code:" + code + " msg:" + errorMsg);
                    callback.run(code, errorMsg, GsonHelper.toJsonString(fingerRecognizeBean));
                }
            });

        } else if ("hasFingerPrint".equalsIgnoreCase(action)) {
            //是否支持指纹识别
            String result = new FingerInfo().hasFingerPrint();
            LogHelper.info(TAG, " hasFingerPrint onSuccess " + result);
            // Reports FINGER_OK and the support text whatever the check found. The real answer is
            // only in the JSON's hasFingerPrint field, where 0 means yes and 1 means no.
            callback.run(GlobalCode.FingerCode.FINGER_OK,ResourseUtil.getStringById(R.string.support_finger), result);
        } else if ("updateTouchId".equalsIgnoreCase(action)) {
            //修改了指纹
            new FingerInfo().updateTouchId(new IFingerCallBack() {
                @Override
                public void onSuccess(String code, String requestMsg) {

                    // Replies with a fixed "0" and "OK" and drops the manager's own code and
                    // message.
                    callback.run("0", "OK", "");
                }

                @Override
                public void onFaild(String code, String errorMsg) {
                    callback.run(code, errorMsg, "");

                }
            });

        } else if ("deviceBiometrics".equalsIgnoreCase(action)) {
            //判断设备是否支持FaceID和TouchID
            String result = new FingerInfo().deviceBiometrics();
            LogHelper.info(TAG, " deviceBiometrics onSuccess " + result);
            // Always a bridge success; the biometrics type inside the JSON carries the actual
            // answer.
            callback.run(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS, GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_CALL_SUCCESS), result);
        } else {
            // 未知的action
            callback.run(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION,
                    GlobalCode.BridgeCode.getMsgByCode(GlobalCode.BridgeCode.BRIDGE_EXCEPTION_ACTION),
                    "");
        }
    }
}
