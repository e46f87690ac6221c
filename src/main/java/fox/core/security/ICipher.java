/*
 * An interface with a byte-array encrypt and decrypt pair. Either method may throw any exception.
 */
package fox.core.security;

/**
 * 对称加解密接口（由 CipherFactory 创建）
 */
public interface ICipher {

	byte[] encrypt(byte[] content) throws Exception;

	byte[] decrypt(byte[] content) throws Exception;
}
