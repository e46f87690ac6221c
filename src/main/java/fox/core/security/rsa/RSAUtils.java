/*
 * RSA with PKCS#1 v1.5 padding. Keys are given as Base64 text, and plaintext is UTF-8. Input
 * longer than one block is split into chunks, each chunk is run through the same cipher, and the
 * results are joined. Decryption splits the ciphertext at the modulus length, which matches the
 * fixed output size of each encrypted chunk.
 */
package fox.core.security.rsa;

import fox.core.security.base64.Base64;

import java.io.ByteArrayOutputStream;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA 加解密：公钥（X.509，Base64）加密，私钥（PKCS#8，Base64）解密，结果/密文为 Base64（NO_WRAP），
 * 超出单块长度时分段处理
 */
public class RSAUtils {

    private static final String ALGORITHM = "RSA";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * The value of the NO_WRAP flag, so Base64 output has no line breaks.
     */
    private static final int NO_WRAP = 2;

    public static String encrypt(String text, String publicKey) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey, NO_WRAP);
        Key key = KeyFactory.getInstance(ALGORITHM).generatePublic(new X509EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding takes 11 bytes per block. For example, a 2048-bit key has 256-byte
        // blocks, so each block carries at most 245 plaintext bytes.
        int blockSize = keyLength(key) - 11;
        byte[] result = doFinal(cipher, text.getBytes("UTF-8"), blockSize);
        return Base64.encodeToString(result, NO_WRAP);
    }

    public static String decrypt(String cipherText, String privateKey) throws Exception {
        byte[] keyBytes = Base64.decode(privateKey, NO_WRAP);
        Key key = KeyFactory.getInstance(ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Each encrypted chunk is exactly one modulus long, so decryption reads blocks of the full
        // key length. For example, 490 plaintext bytes encrypt into two 256-byte blocks.
        byte[] result = doFinal(cipher, Base64.decode(cipherText, NO_WRAP), keyLength(key));
        return new String(result, "UTF-8");
    }

    private static int keyLength(Key key) {
        java.math.BigInteger modulus = key instanceof java.security.interfaces.RSAKey
                ? ((java.security.interfaces.RSAKey) key).getModulus() : null;
        // Rounds the bit length up to whole bytes. For example, 2048 bits gives 256 bytes and 1023
        // bits gives 128. A key that is not an RSAKey falls back to 128.
        return modulus == null ? 128 : (modulus.bitLength() + 7) / 8;
    }

    private static byte[] doFinal(Cipher cipher, byte[] data, int blockSize) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Empty input runs no iterations, so an empty string encrypts to an empty Base64 string.
        for (int offset = 0; offset < data.length; offset += blockSize) {
            int len = Math.min(blockSize, data.length - offset);
            // doFinal returns the cipher to its initialised state, so the same instance can
            // process the next chunk.
            out.write(cipher.doFinal(data, offset, len));
        }
        return out.toByteArray();
    }
}
