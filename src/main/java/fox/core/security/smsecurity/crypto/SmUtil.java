package fox.core.security.smsecurity.crypto;

import cn.hutool.crypto.asymmetric.SM2;
import cn.hutool.crypto.digest.SM3;
import cn.hutool.crypto.symmetric.SM4;
import cn.hutool.crypto.symmetric.SymmetricCrypto;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.NoSuchPaddingException;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

/**
 * 国密算法（SM2、SM3、SM4）及PKCS证书的工具类<br>
 *
 */
public class SmUtil {

	/**
	 * 使用SM2算法的CSR算法
	 */
	public static final String SIGN_ALGO_SM3WITHSM2 = "SM3withSM2";

	static {
		enableBouncyCastle();
		// 将Provider插入到Security Provider列表的首位
		SecureUtil.addProvider(GlobalBouncyCastleProvider.INSTANCE.getProvider());
	}
	

	/**
	 * 开启BouncyCastle
	 *
	 */
	public static void enableBouncyCastle() {
		GlobalBouncyCastleProvider.setUseBouncyCastle(true);
	}

	// region ----- SM2
	/**
	 * 创建SM2非对称加密，不传入密钥
	 * @return {@link SM2}
	 * @throws InvalidKeySpecException  异常
	 * @throws InvalidKeyException      异常
	 * @throws NoSuchAlgorithmException 异常
	 * @throws NoSuchPaddingException   异常
	 */
	public static SM2 sm2() throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
		return new SM2();
	}

	/**
	 * 创建SM2非对称加密
	 *
	 * @param privateKeyStr Hex（16进制）或Base64表示的私钥
	 * @param publicKeyStr  Hex（16进制）或Base64表示的公钥
	 * @return {@link SM2}
	 * @throws InvalidKeySpecException  异常
	 * @throws InvalidKeyException      异常
	 * @throws NoSuchAlgorithmException 异常
	 * @throws NoSuchPaddingException   异常
	 */
	public static SM2 sm2(String privateKeyStr, String publicKeyStr) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
		return new SM2(privateKeyStr, publicKeyStr);
	}

	/**
	 * 创建SM2非对称加密
	 *
	 * @param privateKey PrivateKey
	 * @param publicKey  PublicKey
	 * @return {@link SM2}
	 * @throws InvalidKeySpecException  异常
	 * @throws InvalidKeyException      异常
	 * @throws NoSuchAlgorithmException 异常
	 * @throws NoSuchPaddingException   异常
	 */
	public static SM2 sm2(byte[] privateKey, byte[] publicKey) throws NoSuchAlgorithmException, InvalidKeyException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
		return new SM2(privateKey, publicKey);
	}

	// endregion

	// region ----- SM3
	/**
	 * 创建SM3对象
	 *
	 * @return {@link SM3}
	 */
	public static SM3 sm3() throws NoSuchAlgorithmException {
		return new SM3();
	}

	/**
	 * 生成SM3的摘要。
	 *
	 * @param data 被摘要的字符串
	 * @return SM3值
	 */
	public static String sm3(String data) throws NoSuchAlgorithmException {
		return sm3().digestHex(data);
	}

	/**
	 * 生成SM3的摘要。
	 *
	 * @param data 被摘要的字节流
	 * @return SM3值
	 * @throws IOException IO异常
	 */
	public static String sm3(InputStream data) throws IOException, NoSuchAlgorithmException {
		return sm3().digestHex(data);
	}

	/**
	 * 生成SM3的摘要。
	 *
	 * @param dataFile 被摘要的文件
	 * @return SM3值
	 * @throws IOException 异常
	 */
	public static String sm3(File dataFile) throws IOException, NoSuchAlgorithmException {
		return sm3().digestHex(dataFile);
	}
	// endregion

	// region ----- SM4
	/**
	 * 创建SM4
	 *
	 * @return {@link SM4}
	 * @throws InvalidKeySpecException  异常
	 * @throws InvalidKeyException      异常
	 * @throws NoSuchAlgorithmException 异常
	 * @throws NoSuchPaddingException   异常
	 */
	public static SM4 sm4() throws InvalidKeySpecException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		return new SM4();
	}

	/**
	 * 创建SM4
	 *
	 * @param key 密钥
	 * @return {@link SM4}
	 */
	public static SymmetricCrypto sm4(byte[] key) throws InvalidKeySpecException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		return new SM4(key);
	}
	// endregion

	// region ----- PKCS证书类
	/**
	 * 获得PKCS12的KeyStore
	 *
	 * @param in               {@link InputStream} 证书流
	 * @param password 私钥库密码
	 * @return KeyStore
	 * @throws CertificateException     异常
	 * @throws NoSuchAlgorithmException 异常
	 * @throws KeyStoreException        异常
	 * @throws NoSuchProviderException 
	 */
	public static KeyStore readPKCS12KeyStore(InputStream in, char[] password) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException, NoSuchProviderException {
		// keystore：证书库。 是证书文件。证书说白了就是公钥+私钥。
		KeyStore keyStore = KeyStore.getInstance("pkcs12", "BC");
		keyStore.load(in, password);
		return keyStore;
	}

	/**
	 * 创建证书签名请求JcaPKCS10CertificationRequest - CSR(Certificate Signing Request)文件头和尾
	 *
	 * @param dnName    CSR主体，类似于："CN=www.example.com, OU=xx, O=xxCompany Ltd, L=xx, ST=xx, C=xx", 其中CN为域名
	 * @param pubKey    公钥
	 * @param priKey    私钥
	 * @param signAlgo  签名
	 * @return {@link PKCS10CertificationRequest}
	 * @throws OperatorCreationException 异常
	 * @see SmUtil#SIGN_ALGO_SM3WITHSM2 签名算法
	 */
	public static PKCS10CertificationRequest createCSR(X500Name dnName, PublicKey pubKey, PrivateKey priKey, String signAlgo) throws OperatorCreationException {
		PKCS10CertificationRequestBuilder csrBuilder = new JcaPKCS10CertificationRequestBuilder(dnName, pubKey);
		ContentSigner signerBuilder = new JcaContentSignerBuilder(signAlgo).setProvider("BC").build(priKey);
		return csrBuilder.build(signerBuilder);
	}

    /**
     * 创建PKCS12的KeyStore
     * @param alias         别名
     * @param privKey       私钥
     * @param chain         证书链
     * @param pwd           密码
     * @return 新创建的KeyStore
     * @throws NoSuchProviderException
     * @throws KeyStoreException
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public static KeyStore makePKCS12KeyStore(String alias, PrivateKey privKey, X509Certificate[] chain, char[] pwd) throws NoSuchProviderException, KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException {
        KeyStore ks = KeyStore.getInstance("pkcs12", "BC");
        ks.load(null, pwd);
        ks.setKeyEntry(alias, privKey, pwd, chain);

        return ks;
    }

    /**
     * 创建PKCS12的KeyStore
     * @param alias         别名
     * @param privKey       私钥
     * @param cert          证书
     * @param pwd           密码
     * @return 新创建的KeyStore
     * @throws NoSuchProviderException
     * @throws KeyStoreException
     * @throws CertificateException
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public static KeyStore makePKCS12KeyStore(String alias, PrivateKey privKey, X509Certificate cert, char[] pwd) throws NoSuchAlgorithmException, CertificateException, NoSuchProviderException, KeyStoreException, IOException {
        X509Certificate[] chain = new X509Certificate[1];
        chain[0] = cert;

        return makePKCS12KeyStore(alias, privKey, chain, pwd);
    }
	// endregion
}
