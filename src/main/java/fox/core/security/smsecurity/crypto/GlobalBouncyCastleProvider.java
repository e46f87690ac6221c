package fox.core.security.smsecurity.crypto;

import cn.hutool.crypto.ProviderFactory;

import java.security.Provider;

/** This class wraps the Bouncy Castle provider and makes sure that your code
 * won't fail if Bouncy Castle is not available.  You also get a handy
 * {@link #INSTANCE} enum you can use to get the Bouncy Castle provider.
 */
public enum GlobalBouncyCastleProvider {
	INSTANCE;

	/** Whether {@link #getProvider()} hands out the Bouncy Castle provider. */
	private static boolean useBouncyCastle = false;

	private Provider provider;

	private GlobalBouncyCastleProvider() {
		try {
			provider = ProviderFactory.createBouncyCastleProvider();
		} catch (NoClassDefFoundError e) {
			// This will only happen if Bouncy Castle is not in the runtime
			// classpath which is OK (if you don't need it).
		}
	}

	public Provider getProvider() {
		return useBouncyCastle ? provider : null;
	}

	/** Sets whether or not to use Bouncy Castle.
	 * @param isUseBouncyCastle {@code true} if Bouncy Castle should be
	 * used.  {@code false} if not. */
	public static void setUseBouncyCastle(boolean isUseBouncyCastle) {
		useBouncyCastle = isUseBouncyCastle;
	}

}
