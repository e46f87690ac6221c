/*
 * Compares the SHA1 fingerprint of the app's first signing certificate with an expected one given
 * at construction. check is the entry point and reports false on any failure.
 */
package fox.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * 签名校验：应用签名证书的 SHA1 指纹与给定的指纹比较（不区分大小写，忽略冒号）
 */
public class SignCheckUtil {
    private final Context context;
    private final String realCer;

    /**
     * @param realCer 期望的签名证书 SHA1 指纹
     */
    public SignCheckUtil(Context context, String realCer) {
        this.context = context;
        this.realCer = realCer;
    }

    /**
     * 取不到签名或指纹不一致时返回 false
     */
    public boolean check() {
        String cer = getCertificateSHA1Fingerprint();
        if (cer == null || realCer == null) {
            return false;
        }
        // Both sides are normalized, so "ab:CD" and "ABCD " compare equal.
        return normalize(cer).equals(normalize(realCer));
    }

    private static String normalize(String s) {
        return s.replace(":", "").trim().toUpperCase();
    }

    @SuppressWarnings("deprecation")
    private String getCertificateSHA1Fingerprint() {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            // Only the first signature is checked; the digest is 20 bytes.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Two uppercase hex digits per byte give 40 characters with no colons.
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Missing package info, a digest failure and any other exception all return null,
            // which check turns into false.
            return null;
        }
    }
}
