/*
 * Runs one crypto operation per call and answers through the callback. The operate string picks
 * the operation, and its fields come from a JSON parameter text. "aes" encodes or decodes with
 * AESUtils, "rsa" encrypts text with RSAUtils and a public key, and "md5" digests text with
 * MD5Util. Each success answers "0" and "OK" with a JSON object. Crypto failures are turned into
 * the private EncryptException so they share one error answer, and JSON errors get the
 * empty-parameter answer.
 */
package fox.core.proxy.system.natives;

import android.content.Context;
import android.text.TextUtils;

import com.obnozo.framework.callback.ICallback;
import com.obnozo.framework.exception.YUParamsException;
import com.obnozo.framework.facade.INative;

import fox.core.security.aes.AESUtils;
import fox.core.security.rsa.RSAUtils;
import fox.core.security.sign.MD5Util;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptDesEncryptNative implements INative {

    /**
     * Error codes sent as the first callback argument, each paired with the message constant of
     * the same kind below.
     */
    private static final String ENCODE_OR_DECODE_FAIL = "77003";
    private static final String PARAMS_EMPTY = "77001";
    private static final String PARAMS_EMPTY_MSG = "必要参数为空";
    private static final String ENCODE_OR_DECODE_FAIL_MSG = "加密失败或解密失败";


    /**
     * The switch on a String matches with equals, so operate must be exactly this lowercase form.
     */
    private static final String AES = "aes";
    private static final String RSA = "rsa";
    private static final String MD5 = "md5";

    @Override
    public void init(Context context) {

    }

    @Override
    public void call(String operate, String paramsJson, ICallback iCallback) throws YUParamsException {
        try {
            JSONObject jsonObject = new JSONObject(paramsJson);
            JSONObject result = new JSONObject();

            switch (operate) {
                case AES:
                    String originData = jsonObject.optString("originData");
                    String key = jsonObject.optString("key");
                    // optInt gives 0 for a missing or non-numeric field, so only an explicit 1
                    // encrypts; 0, 2 or no field at all decode.
                    int encrypt = jsonObject.optInt("encrypt");

                    String aesResult="";
                    if (encrypt == 1) {
                        aesResult = AESUtils.aesEncode(originData, key);
                    } else {
                        aesResult = AESUtils.aesDecode(originData, key);
                    }

                    // An empty AES result, for example a decode that yields nothing, is reported
                    // as the encode/decode failure instead of as success.
                    if (TextUtils.isEmpty(aesResult)) throw new EncryptException();

                    result.put("resultData",aesResult);
                    iCallback.run("0", "OK", result);
                    break;
                case RSA:
                    String publicKey = jsonObject.optString("publicKey");
                    String rsaText = jsonObject.optString("text");
                    String resultRSA = null;
                    try {
                        resultRSA = RSAUtils.encrypt(rsaText, publicKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new EncryptException();
                    }
                    // RSA and MD5 put their output under "data", whereas AES uses "resultData".
                    result.put("data", resultRSA);
                    iCallback.run("0", "OK", result);
                    break;

                case MD5:
                    String md5Text = jsonObject.optString("text");
                    String resultMD5 = null;
                    try {
                        // String.getBytes() uses the platform default charset, so the digest is
                        // taken over those bytes.
                        resultMD5 = MD5Util.digestMD5(md5Text.getBytes());
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        throw new EncryptException();
                    }
                    result.put("data", resultMD5);
                    iCallback.run("0", "OK", result);
                    break;
            }

        } catch (JSONException e) {
            // Thrown by new JSONObject on text that is not a JSON object, or by result.put; both
            // get the PARAMS_EMPTY answer.
            e.printStackTrace();
            iCallback.run(PARAMS_EMPTY, PARAMS_EMPTY_MSG, "");
        } catch (EncryptException e1) {
            e1.printStackTrace();
            iCallback.run(ENCODE_OR_DECODE_FAIL, ENCODE_OR_DECODE_FAIL_MSG, "");
        }
    }

    private static class EncryptException extends Exception {
    }

    private void aesHandler(String text, String key, int encrypt){

    }
}
