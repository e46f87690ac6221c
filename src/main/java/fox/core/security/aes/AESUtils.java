/*
 * Encrypts and decrypts text with AES/ECB, writing the ciphertext as Base64 and the text as UTF-8.
 * Any failure, including a key length AES will not accept, is printed and gives a null return.
 */
package fox.core.security.aes;

import fox.core.security.CipherFactory;
import fox.core.security.ICipher;
import fox.core.security.base64.Base64;

public class AESUtils {
    /** AES加密 */
    public static String aesEncode(String content , String workKey){
        try {
            // getBytes uses the platform default charset, unlike the explicit UTF-8 used for the
            // content.
            byte[] zmk = workKey.getBytes();

            ICipher cipher = CipherFactory.get("AES/ECB/PKCS5Padding", zmk);

            String res = Base64.encodeToString(cipher.encrypt(content.getBytes("UTF-8")),2);

            return res;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;

    }

    /** AES解密 */
    public static String aesDecode(String content , String workKey){
        try {

            byte[] zmk = workKey.getBytes();

            ICipher cipher = CipherFactory.get("AES/ECB/PKCS5Padding", zmk);

            String message = new String(cipher.decrypt(Base64.decode(content,2)),"UTF-8");

            return message;

        }catch (Exception e){
            e.printStackTrace();
        }

        return  null;
    }
}
