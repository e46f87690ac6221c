/*
 * Turns the fingerprint and face-unlock availability reported by the FingerPrintManager singleton
 * into JSON strings for the script bridge. It also forwards verification and touch-ID update
 * requests to that singleton along with the caller's callback. It keeps no state, so every call
 * asks the manager afresh.
 */
package fox.core.finger.jsapi;

import fox.core.finger.FingerPrintManager;
import fox.core.finger.IFingerCallBack;
import fox.core.finger.R;
import fox.core.finger.bean.BiometricsBean;
import fox.core.finger.bean.FingerResult;
import fox.core.util.ResourseUtil;
import fox.core.util.json.GsonHelper;

public class FingerInfo {

    private static final Class TAG = FingerInfo.class;


    public void fingerPrintVerification(final IFingerCallBack callback) {
        FingerPrintManager.getInstance().fingerPrintVerification(callback);
    }

    public String hasFingerPrint() {
        FingerResult fingerResult = new FingerResult();
        // The flag is inverted: 0 means the manager reports a fingerprint, 1 means it does not.
        fingerResult.hasFingerPrint = FingerPrintManager.getInstance().hasFingerPrint() ? 0 : 1;
        return GsonHelper.toJsonString(fingerResult);
    }

    /**
     * 检测设备是否支持FaceID或TouchID
     *
     * @return 返回给js的数据
     */
    public String deviceBiometrics() {
        FingerResult fingerResult = new FingerResult();
        fingerResult.hasFingerPrint = FingerPrintManager.getInstance().hasFingerPrint() ? 0 : 1;
        boolean touchidEnable = FingerPrintManager.getInstance().hasFingerPrint();
        boolean faceidEnable = FingerPrintManager.getInstance().hasFaceId();
        BiometricsBean biometricsBean = new BiometricsBean();
        // Type codes are 3 for both, 0 for neither, 2 for face only and 1 for fingerprint only.
        // For example, fingerprint true and face false gives type 1 with the fingerprint-only
        // text. The four branches cover every combination of the two flags.
        if (touchidEnable && faceidEnable) {
            biometricsBean.biometricsType = 3;
            biometricsBean.biometricsText = ResourseUtil.getStringById(R.string.sopport_face_finger);
        } else if (!touchidEnable && !faceidEnable) {
            biometricsBean.biometricsType = 0;
            biometricsBean.biometricsText = ResourseUtil.getStringById(R.string.not_sopport_face_finger);
        } else if (!touchidEnable && faceidEnable) {
            biometricsBean.biometricsType = 2;
            biometricsBean.biometricsText = ResourseUtil.getStringById(R.string.sopport_face);
        } else if (touchidEnable && !faceidEnable) {
            biometricsBean.biometricsType = 1;
            biometricsBean.biometricsText = ResourseUtil.getStringById(R.string.sopport_finger);
        }
        return GsonHelper.toJsonString(biometricsBean);
    }


    public void updateTouchId(IFingerCallBack callBack) {
        FingerPrintManager.getInstance().updateTouchId(callBack);
    }

}
