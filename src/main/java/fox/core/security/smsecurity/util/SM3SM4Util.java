/*
 * Encrypts and decrypts text with SM4 in ECB mode with PKCS5 padding, deriving the key on each
 * call from the raw bytes of a work key string. Ciphertext travels as Base64: sm4Encrypt returns
 * it through Hutool, and sm4Decrypt decodes it with the project's Base64 before decrypting.
 */
package fox.core.security.smsecurity.util;

import fox.core.security.base64.Base64;
import cn.hutool.crypto.KeyUtil;
import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import cn.hutool.crypto.symmetric.SM4;
import fox.core.util.LogHelper;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class SM3SM4Util {


    public static String sm4Encrypt(String workKey, String content) throws NoSuchAlgorithmException, InvalidKeyException,
            InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, IOException,
            BadPaddingException, IllegalBlockSizeException {
        // The key bytes come from getBytes() in the platform default charset; SM4 takes a 128-bit
        // key, so workKey must encode to exactly 16 bytes, for example a 16-character ASCII
        // string.
        SecretKey keyEncry = KeyUtil.generateKey("SM4", workKey.getBytes());
        // PKCS5 padding always adds 1 to 16 bytes, so 20 bytes of content become 32 bytes of
        // ciphertext before Base64, and exactly 16 bytes become 32.
        SM4 sm4 = new SM4(Mode.ECB, Padding.PKCS5Padding, keyEncry);
        String customEncryptByte = sm4.encryptBase64(content);
        LogHelper.info(SM3SM4Util.class, "sm4Encrypt done");
        return customEncryptByte;
    }

    public static String sm4Decrypt(String workKey, String ciphertextBase64) throws NoSuchAlgorithmException,
            InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException,
            IOException, BadPaddingException, IllegalBlockSizeException {
        SecretKey keyEncry = KeyUtil.generateKey("SM4", workKey.getBytes());
        SM4 sm4 = new SM4(Mode.ECB, Padding.PKCS5Padding, keyEncry);
        // decryptStr decodes the plaintext with Hutool's default UTF-8. Key derivation, mode and
        // padding must match sm4Encrypt, or the call fails on the padding or returns garbled text.
        String decryptStr = sm4.decryptStr(Base64.decode(ciphertextBase64, 2));
        LogHelper.info(SM3SM4Util.class, "sm4Decrypt done");
        return decryptStr;
    }
}
