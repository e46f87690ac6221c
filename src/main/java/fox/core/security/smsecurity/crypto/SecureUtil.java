/*
 * Static helpers that build hash, RSA, AES, SM2 and SM4 objects and run one-shot digest, encrypt
 * and decrypt calls over strings and byte arrays, each call constructing a fresh algorithm object
 * from the key it is given. Cipher and digest creation read the shared GlobalBouncyCastleProvider
 * switch: when it yields a provider, that provider is used, and otherwise the JDK's default lookup
 * applies. Keys arrive as Base64 or hex text, or for AES as raw UTF-8 text, and results come back
 * as hex, Base64, decoded strings or bytes depending on the method. The SM2 decryption path turns
 * BouncyCastle on and registers it in the JVM-wide provider list before decrypting, so it changes
 * global state seen by every later lookup.
 */
package fox.core.security.smsecurity.crypto;

import cn.hutool.crypto.asymmetric.AsymmetricAlgorithm;
import cn.hutool.crypto.asymmetric.KeyType;
import cn.hutool.crypto.asymmetric.RSA;
import cn.hutool.crypto.asymmetric.SM2;
import cn.hutool.crypto.digest.DigestAlgorithm;
import cn.hutool.crypto.digest.Digester;
import cn.hutool.crypto.symmetric.AES;
import cn.hutool.crypto.symmetric.SM4;
import cn.hutool.crypto.KeyUtil;
import cn.hutool.crypto.Mode;
import cn.hutool.crypto.Padding;
import fox.core.security.smsecurity.util.HexUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.security.Signature;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

import org.bouncycastle.util.encoders.Base64;

/**
 * The class has no fields, so calls share state only through GlobalBouncyCastleProvider and the
 * JVM's security provider list.
 */
public final class SecureUtil {
    /**
     * 创建Signature算法名称 算法名称格式为：{digest}with{asymmetric}，如SHA256withRSA
     *
     * @param asymmetric {@link AsymmetricAlgorithm}
     * @param digest     摘要算法 {@link DigestAlgorithm}，null表示不使用摘要算法，则非对称算法自己处理签名
     * @return 算法名称
     */
    public static String generateAlgorithm(AsymmetricAlgorithm asymmetric, DigestAlgorithm digest) {
        // digest.name() is the enum constant name while asymmetric contributes getValue(), so a
        // null digest with RSA gives "NONEwithRSA", which signs the input without hashing it
        // first; a null asymmetric throws NullPointerException.
        return String.format("%swith%s", digest == null ? "NONE" : digest.name(), asymmetric.getValue());
    }

    /**
     * 创建Signature实例
     *
     * @param asymmetric {@link AsymmetricAlgorithm}
     * @param digest     摘要算法{@link DigestAlgorithm}
     * @return {@link Signature}
     * @throws NoSuchAlgorithmException 异常
     */
    public static Signature generateSignature(AsymmetricAlgorithm asymmetric, DigestAlgorithm digest) throws NoSuchAlgorithmException {
        // The lookup goes through the JVM's registered providers in preference order and ignores
        // the GlobalBouncyCastleProvider switch, so a name that only BouncyCastle supplies
        // resolves only after that provider has been installed, for example through addProvider.
        return Signature.getInstance(SecureUtil.generateAlgorithm(asymmetric, digest));
    }

    public static void addProvider(Provider provider){
        // Position 1 makes this provider the first one consulted by every getInstance call in the
        // JVM that names no provider; if a provider with the same name is already installed, the
        // JDK leaves the list unchanged and returns -1, so repeated calls are harmless.
        Security.insertProviderAt(provider,1);
    }
    // - - - - - - - - - - - - - - - - - - - - - - - - - - -
    /**
     * 将16进制的字节转成字节
     *  16进制 如果不是字节情况下都使用Base64进行进行加解密
     * @param key
     * @return
     */
    public static byte[] decode(String key) {
        // Hex is tested first, so any string that HexUtil.isHex accepts is read as hex even if it
        // is also valid Base64; if "abcd" is accepted, it yields two bytes rather than Base64's
        // three.
        if (HexUtil.isHex(key)){
            return HexUtil.decodeHex(key);
        } else if (key == null){
            return null;
        } else {
            // Any non-null text that is not recognised as hex goes to BouncyCastle's Base64
            // decoder, so malformed text surfaces as an exception from that decoder and not as a
            // null result.
            return Base64.decode(key);
        }
    }


    /**
     * 创建 {@link Cipher}
     *
     * @param algorithm 算法
     * @return {@link Cipher}
     * @throws NoSuchPaddingException   填充异常
     * @throws NoSuchAlgorithmException 无此算法异常
     */
    public static Cipher createCipher(String algorithm) throws NoSuchPaddingException, NoSuchAlgorithmException {
        // A null provider falls back to the JDK's default provider search, so the same algorithm
        // name can resolve to a different implementation depending on the global switch.
        Provider provider = GlobalBouncyCastleProvider.INSTANCE.getProvider();

        return (provider == null) ? //
                Cipher.getInstance(algorithm) ://
                Cipher.getInstance(algorithm, provider);
    }

    /**
     * 创建 {@link MessageDigest}
     *
     * @param algorithm 算法
     * @return {@link MessageDigest}
     * @throws NoSuchAlgorithmException 异常
     */
    public static MessageDigest createMessageDigest(String algorithm) throws NoSuchAlgorithmException {
        // The provider choice mirrors createCipher, so both factories follow the same global
        // switch.
        final Provider provider = GlobalBouncyCastleProvider.INSTANCE.getProvider();
        return (null == provider) //
                ? MessageDigest.getInstance(algorithm) //
                : MessageDigest.getInstance(algorithm, provider);
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - 全局设置

    /**
     * 关闭{@link BouncyCastleProvider}，如此使用JDK中的实现
     *
     */
    public static void disableBouncyCastle() {
        // This switch is global and affects every later createCipher and createMessageDigest call
        // in the JVM; SmUtil.enableBouncyCastle sets it back, and sm2DecryptBase64 calls that on
        // every use.
        GlobalBouncyCastleProvider.setUseBouncyCastle(false);
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - 摘要加密算法
    public static String sha256(String data) throws NoSuchAlgorithmException {
        // The SHA-256 hex string is always 64 characters (32 bytes), and SHA-512 below gives 128.
        return new Digester(DigestAlgorithm.SHA256).digestHex(data);
    }

    public static String sha512(String data) throws NoSuchAlgorithmException {
        return new Digester(DigestAlgorithm.SHA512).digestHex(data);
    }

    /**
     * 按指定摘要算法计算摘要
     *
     * @param data 要摘要的数据
     * @param digestAlgorithm 摘要算法
     * @return 16进制摘要字符串，数据为空时返回null
     */
    public static String sha(String data,DigestAlgorithm digestAlgorithm) throws NoSuchAlgorithmException {
        // Null and "" both return null rather than the digest of empty input, while a blank string
        // such as " " is still hashed.
        if (null != data && !"".equals(data.toString()) && data.length() > 0) {
            return new Digester(digestAlgorithm).digestHex(data);
        }
        return null;
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - 非对算法加密算法

    /**
     * 创建RSA算法对象
     *
     * @return RSA
     */
    public static RSA rsa() throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return new RSA();
    }

    /**
     * 创建RSA算法对象
     *
     * @param privateKeyBase64 私钥Base64
     * @param publicKeyBase64  公钥Base64
     * @return RSA
     */
    public static RSA rsa(String privateKeyBase64, String publicKeyBase64) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        // Both key strings are passed to RSA unchanged; the helpers below pass null for whichever
        // key their direction does not need.
        return new RSA(privateKeyBase64, publicKeyBase64);
    }

    /**
     * 创建RSA算法对象
     *
     * @param privateKey 私钥
     * @param publicKey  公钥
     * @return RSA
     */
    public static RSA rsa(byte[] privateKey, byte[] publicKey) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        return new RSA(privateKey, publicKey);
    }

    /**
     * rsa加密
     *
     * @param clearText
     * @param publickey
     * @return
     */
    public static String rsaEncryptBase64(String clearText, String publickey) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, IOException, NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeySpecException, NoSuchPaddingException {
        // Only the public key is set, so the instance is used with KeyType.PublicKey, and the
        // ciphertext comes back as Base64 text.
        RSA rsa = new RSA(null, publickey);
        return rsa.encryptBase64(clearText, KeyType.PublicKey);
    }

    /**
     * rsa解密
     *
     * @param clearText
     * @param privatekey
     * @return
     */
    public static String rsaDecryptBase64(String clearText, String privatekey) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException, IOException {
        // clearText holds the encrypted text here, for example the Base64 output of
        // rsaEncryptBase64 made with the matching public key; it is decrypted with the private key
        // and returned as a string.
        RSA rsa = new RSA(privatekey, null);
        return rsa.decryptStr(clearText, KeyType.PrivateKey);
    }

    // - - - - - - - - - - - - - - - - - - - - - - - - - - - 对称算法加密算法

    /**
     * 创建 AES
     *
     * @return AES
     * @throws InvalidKeySpecException  异常
     * @throws InvalidKeyException      异常
     * @throws NoSuchAlgorithmException 异常
     * @throws NoSuchPaddingException   异常
     */
    public static AES aes() throws InvalidKeySpecException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        return new AES();
    }

    /**
     * 创建AES算法
     *
     * @param key 自定义KEY
     * @return AES
     * @throws InvalidKeySpecException  异常
     * @throws InvalidKeyException      异常
     * @throws NoSuchAlgorithmException 异常
     * @throws NoSuchPaddingException   异常
     */
    public static AES aes(byte[] key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException, InvalidKeyException {
        return new AES(key);
    }

    /**
     * 创建AES算法，KEY按UTF-8转为字节
     *
     * @param key 自定义KEY
     * @return AES
     */
    public static AES aes(String key) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeySpecException, InvalidKeyException {
        // The key is the text's UTF-8 bytes, so byte length sets the AES key size: 16 ASCII
        // characters give a 16-byte AES-128 key, but 16 Chinese characters give 48 bytes, which is
        // none of the 16, 24 or 32-byte AES sizes; a null key throws NullPointerException here.
        return new AES(key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * aes加密 - 最终生成16进制字符串
     *
     * @param clearText 要加密的数据
     * @param sharedKey 共享key
     * @throws InvalidKeyException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws NoSuchPaddingException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     * @return
     */
    public static String aesEncryptHex(String clearText, String sharedKey) throws IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException {
        // Each call builds a new AES from the key string, so no cipher state carries over between
        // calls; the ciphertext is returned as hex.
        AES aes = SecureUtil.aes(sharedKey);
        return aes.encryptHex(clearText);
    }

    /**
     * aes加密 - 最终生成字符串 base64
     *
     * @param clearText
     * @param sharedKey
     * @return
     */
    public static String aesEncryptBase64(String clearText, String sharedKey) throws IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException {
        // The key handling is the same as aesEncryptHex; only the output encoding differs, here
        // Base64.
        AES aes = SecureUtil.aes(sharedKey);

        return aes.encryptBase64(clearText);
    }

    public static String aesDecryptStr(String clearText, String sharedKey) throws InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException {
        // clearText carries the encoded ciphertext, and decryption only works with the same key
        // string that was used to encrypt.
        AES aes = SecureUtil.aes(sharedKey);
        return aes.decryptStr(clearText);
    }

    public static byte[] aesDecrypt(String clearText, String sharedKey) throws InvalidKeyException, BadPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException {
        AES aes = SecureUtil.aes(sharedKey);
        // Unlike aesDecryptStr, the decrypted bytes are returned without turning them into a
        // string.
        return aes.decrypt(clearText);
    }

    /**
     * aes 解密 - 字节数组 操作
     * @param encrypted
     * @param sharedKey
     */
    public static byte[] aesDecrypt(byte[] encrypted,String sharedKey) throws IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException {
        AES aes = SecureUtil.aes(sharedKey);
        // encrypted must be raw ciphertext bytes; no hex or Base64 decoding happens first.
        return aes.decrypt(encrypted);
    }
     public static byte[] aesDecryptBase64(byte[] encrypted,String sharedKey) throws IllegalBlockSizeException, BadPaddingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchPaddingException, NoSuchAlgorithmException, InvalidKeySpecException {
        // The bytes are Base64 text. The JDK basic decoder throws IllegalArgumentException on line
        // breaks or any character outside the Base64 alphabet, unlike the MIME decoder.
        byte[] encrByte = java.util.Base64.getDecoder().decode(encrypted);
         AES aes = SecureUtil.aes(sharedKey);
         return aes.decrypt(encrByte);
     }


    // - - - - - - - - - - - - - - - - - - - - - - - - - - - sm算法Util

    /**
     * sm2 解密 - Base64 字符得到的 Str
     * @param encryStr
     * @param privKey
     * @return
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     * @throws InvalidKeySpecException
     * @throws NoSuchPaddingException
     * @throws InvalidAlgorithmParameterException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws IOException
     */
    public static String sm2DecryptBase64(String encryStr, String privKey) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException, IOException {
        // Enabling BouncyCastle and inserting its provider first changes JVM-wide state on every
        // call, and it happens before SM2 is built because the JDK's own providers do not offer
        // SM2.
        SmUtil.enableBouncyCastle();
        addProvider(GlobalBouncyCastleProvider.INSTANCE.getProvider());
        // Only the private key is set and the public key is null, so this instance serves
        // decryption only.
        SM2 sm2 = new SM2(privKey, null);
        String decryptStr = sm2.decryptStr(encryStr,KeyType.PrivateKey);
        return decryptStr;
    }


    public static byte[] sm4DecryptBase64(byte[] encry, String privKey) throws InvalidKeySpecException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        // The key text is decoded with BouncyCastle's Base64, while the ciphertext below uses the
        // JDK decoder. An SM4 key is 16 bytes, which is 24 Base64 characters with "==" padding.
        byte[] secret = org.bouncycastle.util.encoders.Base64.decode(privKey);
        SecretKey secretKey = KeyUtil.generateKey("SM4", secret);
        // ECB needs no IV, so only the key, mode and padding have to match the side that
        // encrypted.
        SM4 sm4 = new SM4(Mode.ECB, Padding.PKCS5Padding, secretKey);
        // encry holds Base64 text as bytes and is decoded to raw ciphertext before decryption.
        byte[] decrypt = sm4.decrypt(java.util.Base64.getDecoder().decode(encry));
        return decrypt;
    }
    public static String sm4DecryptStr(String encry, String privKey) throws InvalidKeySpecException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, BadPaddingException, IllegalBlockSizeException {
        byte[] secret = org.bouncycastle.util.encoders.Base64.decode(privKey);
        SecretKey secretKey = KeyUtil.generateKey("SM4", secret);
        SM4 sm4 = new SM4(Mode.ECB, Padding.PKCS5Padding, secretKey);
        // encry is the encoded ciphertext text, and UTF-8 is the charset used to turn the
        // decrypted bytes into the returned string.
        String decryptStr = sm4.decryptStr(encry, StandardCharsets.UTF_8);
        return decryptStr;
    }
}
