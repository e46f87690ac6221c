/*
 * Holds one process-wide key setup: a master key stored as hex, a working key stored encrypted
 * under it, the cipher transformation, and scope names read from a string resource. Setters
 * persist values in private SharedPreferences and the eagerly built singleton reloads them.
 * getCipher builds a cipher from the working key, and contains matches scope names regardless of
 * case.
 */
package fox.core.security;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import fox.core.Platform;
import fox.core.R;
import fox.core.security.sign.MD5Util;
import fox.core.util.ByteUtil;
import fox.core.util.LogHelper;
import fox.core.util.StringUtil;

import java.util.HashSet;
import java.util.Set;

public class SecurityManager {

	private final static String mark = "fox.core.security";

	private static SecurityManager instance = new SecurityManager();

	private Set<String> scopes;

	private String encoding = "GBK";

	private String algorithm = "AES/CBC/PKCS5Padding";

	private byte[] zmk;

	private byte[] zpk;

	private SecurityManager() {

		this.scopes = new HashSet<String>();

		SharedPreferences pref = getPreferences();

		this.algorithm = pref.getString("algorithm", "AES/ECB/PKCS5Padding");

		try {
			String defaultZMK = "11111111111111111111111111111111";
			String zmk = pref.getString("zmk", defaultZMK);
			// setZMK writes the key bytes as hex, so hex2Bytes here gets back the same bytes on
			// the next start.
			this.zmk = ByteUtil.hex2Bytes(zmk);

			String defaultZPK = "3606CF37FAA81BBC125A3CC68326AA96F316C89911B1B91C6B73DBF832474D14";
			String zpk = pref.getString("zpk", defaultZPK);

			ICipher cipher = CipherFactory.get("AES/ECB/PKCS5Padding", this.zmk);
			// If this decryption throws, zpk stays null and the scope resource below is never
			// read.
			this.zpk = cipher.decrypt(ByteUtil.hex2Bytes(zpk));

			Platform platform = Platform.getInstance();
			Resources res = platform.getResources();

			String s = res.getString(R.string.app_security_scopes);
			int len = s.length();

			// Strips one pair of outer brackets, so "[a,b]" yields scopes "A" and "B". An empty
			// resource makes charAt throw and leaves scopes empty.
			if (s.charAt(0) == '[' && s.charAt(len - 1) == ']') {
				s = s.substring(1, len - 1);
			}
			String[] ss = StringUtil.split(s, ",");
			for (int i = 0; i < ss.length; i++) {
				this.scopes.add(ss[i].toUpperCase());
			}
		} catch (Exception e) {
			LogHelper.err(SecurityManager.class, e.getMessage());
		}
	}

	public static SecurityManager getInstance() {
		return instance;
	}

	private SharedPreferences getPreferences() {
		Platform platform = Platform.getInstance();
		return platform.getContext().getSharedPreferences(mark,
				Context.MODE_PRIVATE);
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
		getPreferences().edit().putString("algorithm", algorithm).apply();
	}

	public void setZMK(String zmk) throws IllegalPasswordException {
		try {
			this.zmk = zmk.getBytes(this.encoding);
		} catch (Exception e) {
			throw new IllegalPasswordException(e.getMessage(), e);
		}
		getPreferences().edit().putString("zmk", ByteUtil.byte2Hex(this.zmk)).apply();
	}

	public void setZPK(String zpk, String checksum)
			throws IllegalPasswordException {
		try {
			String k = MD5Util.digestMD5(zpk.getBytes(this.encoding));
			// The MD5 of the hex text is checked before decrypting, and the value is saved only
			// after both steps succeed, so a rejected key leaves the preferences unchanged.
			if (!k.equals(checksum)) {
				throw new IllegalPasswordException("key had been broken");
			}
			ICipher cipher = CipherFactory.get("AES/ECB/PKCS5Padding", this.zmk);
			this.zpk = cipher.decrypt(ByteUtil.hex2Bytes(zpk));
		} catch (Exception e) {
			throw new IllegalPasswordException(e.getMessage(), e);
		}

		getPreferences().edit().putString("zpk", zpk).apply();
	}

	public ICipher getCipher() throws Exception {
		ICipher cipher = CipherFactory.get(algorithm, zpk);
		return cipher;
	}

	public boolean contains(String scope) {
		String s = scope.toUpperCase();
		return this.scopes.contains(s);
	}

	public boolean contains(SecurityScope scope) {
		String s = scope.name();
		return this.contains(s);
	}
}
