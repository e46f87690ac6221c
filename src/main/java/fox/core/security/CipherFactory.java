/*
 * Builds ICipher objects around a javax.crypto Cipher from a transformation string and raw key
 * bytes. CBC modes also get an IV cut from the key bytes, and each encrypt or decrypt
 * re-initialises the same Cipher before doFinal.
 */
package fox.core.security;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CipherFactory {

	public static ICipher get(String algorithm, byte[] password)
			throws Exception {
		ICipher cipher = new DefaultCipher(algorithm, password);
		return cipher;
	}

	private static class DefaultCipher implements ICipher {
		private SecretKeySpec key;
		private Cipher cipher;
		private IvParameterSpec iv;

		public DefaultCipher(String algorithm, byte[] password)
				throws Exception {

			String keyAlgorithm = algorithm;
			int index = algorithm.indexOf("/");
			if (index != -1) {
				// For example "AES/CBC/PKCS5Padding" gives key algorithm "AES", while a bare "AES"
				// is used as is.
				keyAlgorithm = algorithm.substring(0, index);
			}

			this.key = new SecretKeySpec(password, keyAlgorithm);
			this.cipher = Cipher.getInstance(algorithm);
			if (algorithm.toUpperCase().indexOf("CBC") != -1) {
				int n = 8;
				if ("AES".equals(keyAlgorithm)) {
					n = 16;
				}

				// The IV is the first n bytes of the key, 16 for AES and 8 for anything else, so a
				// shorter key makes this constructor throw.
				iv = new IvParameterSpec(password, 0, n);
			}

		}

		@Override
		public byte[] encrypt(byte[] content) throws Exception {
			if (iv != null) {
				this.cipher.init(Cipher.ENCRYPT_MODE, this.key, iv);
			} else {
				this.cipher.init(Cipher.ENCRYPT_MODE, this.key);
			}

			byte[] bytes = this.cipher.doFinal(content);
			return bytes;
		}

		@Override
		public byte[] decrypt(byte[] content) throws Exception {
			if (iv != null) {
				this.cipher.init(Cipher.DECRYPT_MODE, this.key, iv);
			} else {
				this.cipher.init(Cipher.DECRYPT_MODE, this.key);
			}

			byte[] bytes = this.cipher.doFinal(content);
			return bytes;
		}
	}
}
