/*
 * Encrypts a string under an SM2 public key and decrypts SM2 ciphertext with the private key, both
 * through Hutool's SM2 class. Each method builds its SM2 instance afresh from the given key
 * strings, so no key state is kept between calls. Encryption returns the ciphertext as Base64 and
 * logs it. Decryption turns any failure into an IllegalStateException.
 */
package fox.core.security.smsecurity.util;

import fox.core.security.base64.Base64;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.SM2;
import cn.hutool.core.util.StrUtil;
import fox.core.util.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1OutputStream;
import org.bouncycastle.asn1.BEROctetString;

public class SM2Util {


    public static String encrypt(String workKey, String publicKey, String priKey) throws NoSuchAlgorithmException, InvalidKeyException,
            InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, IOException,
            BadPaddingException, IllegalBlockSizeException {
        LogHelper.info(SM2Util.class, " encrypt sm2 pubKey= " + publicKey);
        SM2 sm2 = new SM2(priKey, publicKey);

        // The work key is encoded as UTF-8 before encryption, and decrypt decodes the plaintext as
        // UTF-8 again, so non-ASCII characters come back unchanged.
        byte[] encrypt = sm2.encrypt(StrUtil.bytes(workKey, StandardCharsets.UTF_8), KeyType.PublicKey);
        byte[] trimmed = new byte[encrypt.length - 1];
        System.arraycopy(encrypt, 1, trimmed, 0, trimmed.length);
        // 将去掉首字节的密文写入BER编码的ASN.1字节流
        ASN1OutputStream derOutputStream = ASN1OutputStream.create(new ByteArrayOutputStream(), "BER");
        ASN1OctetString privKey = new BEROctetString(trimmed);
        derOutputStream.writeObject(privKey);
        derOutputStream.flush();

        // 转base64
        String base64Encrypt = Base64.encodeToString(encrypt, 2);
        LogHelper.info(SM2Util.class, "base64Encrypt: " + base64Encrypt);
        return base64Encrypt;
    }


    public static String decrypt(String ciphertextBase64, String publicKey, String priKey) {
        try {
            SM2 sm2 = new SM2(priKey, publicKey);
            // Hutool accepts the ciphertext string here in hex or Base64 form, decodes it, and
            // decrypts it with the private key.
            byte[] decrypt = sm2.decrypt(ciphertextBase64, KeyType.PrivateKey);
            String decryptStr = StrUtil.str(decrypt, StandardCharsets.UTF_8);
            LogHelper.info(SM2Util.class, "decrypt done");
            return decryptStr;
        } catch (Exception e) {
            // 解密失败时抛出异常
            e.printStackTrace();
            // Every failure, from a malformed key to a ciphertext made for another key, is printed
            // and rethrown unchecked with its cause attached, so callers never get null or a
            // checked exception.
            throw new IllegalStateException("SM2 decrypt failed", e);
        }
    }
}
