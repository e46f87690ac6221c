/*
 * Produces one identifier per process and keeps it in cachedId. obtainId can take it from an
 * encrypted preference. It can instead re-encrypt a plain stored copy and save it. Failing both,
 * it generates a new id from an MD5 of a random UUID and saves both forms. queryRemoteZid first
 * asks this app's own content provider for "_zid" through its "getRemoteZid" call, and falls back
 * to obtainId on any miss or failure. Both methods return the cached value once it is non-empty,
 * so later calls skip storage and IPC.
 */
package com.baidu.liantian.util;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.baidu.liantian.base.ErrorCodes;
import com.baidu.liantian.base.SharedPrefsHelper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public final class DeviceIdHelper {
    /**
     * Each entry becomes part of a provider URI in queryRemoteZid, and empty entries are skipped.
     */
    public static final String[] authorities = {"liantian"};
    /**
     * Empty means not yet known. Only a non-empty result is stored here, so a failed obtainId that
     * returns "" leaves later calls free to try again.
     */
    public static String cachedId = "";

    /**
     * Synchronized on the class, so concurrent callers run one at a time and cannot both reach the
     * generating branch with nothing cached.
     */
    public static synchronized String obtainId(Context c) {
        try {
            String zidCached = cachedId;
            if (!TextUtils.isEmpty(zidCached)) {
                return zidCached;
            }

            SharedPrefsHelper prefs = new SharedPrefsHelper(c);

            // The encrypted copy is tried first, and when it decodes to a non-empty string that
            // string becomes the id.
            String encryptedStored = prefs.preferences.getString("xyusec", "");
            if (!TextUtils.isEmpty(encryptedStored)) {
                try {
                    String decrypted = CommonUtils.decodeStoredId(encryptedStored);
                    if (!TextUtils.isEmpty(decrypted)) {
                        cachedId = decrypted;
                        return decrypted;
                    }
                } catch (Throwable t) {
                    int e = ErrorCodes.code;
                }
            }

            byte[] encryptedData;
            // Reached when no usable encrypted copy exists. A plain id from
            // SharedPrefsHelper.getStoredId is encrypted and saved under "xyusec", so the next
            // call takes the path above.
            String stored = prefs.getStoredId();
            if (!TextUtils.isEmpty(stored)) {
                // store the plain id again in its encrypted form
                encryptedData = NativeCipher.encrypt("REPLACE_WITH_KEY".getBytes(), stored.getBytes("UTF-8"), true);
                // Flag 10 is Base64.URL_SAFE | Base64.NO_WRAP, which gives one line with no '+' or
                // '/'.
                String encoded = new String(Base64.encode(encryptedData, 10), "UTF-8");
                prefs.editor.putString("xyusec", encoded);
                prefs.editor.commit();
                cachedId = stored;
                return stored;
            }

            // A fresh id is 32 uppercase hex digits followed by "|0".
            String generated = generateRandomId() + "|0";
            encryptedData = NativeCipher.encrypt("REPLACE_WITH_KEY".getBytes(),
                    generated.getBytes("UTF-8"), true);
            String encoded = new String(Base64.encode(encryptedData, 10), "UTF-8");

            // The plain id is checked again just before writing. If one appeared meanwhile, it is
            // returned and the new id is dropped without being saved.
            String storedNow = prefs.getStoredId();
            if (TextUtils.isEmpty(storedNow)) {
                // The plain form is committed before the encrypted one, so an interruption between
                // the two leaves a plain id that the earlier branch re-encrypts on the next call.
                prefs.editor.putString("xyus", generated);
                prefs.editor.commit();
                prefs.editor.putString("xyusec", encoded);
                prefs.editor.commit();
                cachedId = generated;
                return generated;
            }
            cachedId = storedNow;
            return storedNow;
        } catch (Throwable t) {
            int e = ErrorCodes.code;
            // Any failure returns "" without caching it.
            return "";
        }
    }

    public static String queryRemoteZid(Context c) {
        String result = cachedId;
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        String zid = "";
        try {
            // ContentResolver.call exists only from API 11, so older devices use the local path.
            if (Build.VERSION.SDK_INT < 11) {
                return obtainId(c);
            }

            PackageInfo pkgInfo = null;
            try {
                PackageManager pm = c.getPackageManager();
                String pkgName = c.getPackageName();
                // Flag 8 is PackageManager.GET_PROVIDERS, so pkgInfo.providers lists this app's
                // declared providers. A failure leaves pkgInfo null, and the code falls through to
                // obtainId.
                pkgInfo = pm.getPackageInfo(pkgName, 8);
            } catch (Throwable t) {
                int e = ErrorCodes.code;
            }

            ProviderInfo[] providers;
            if (pkgInfo == null || (providers = pkgInfo.providers) == null || providers.length <= 0) {
                return obtainId(c);
            }

            ContentResolver resolver = c.getContentResolver();
            boolean ownAuthority = false;
            for (String authority : authorities) {
                if (TextUtils.isEmpty(authority)) {
                    continue;
                }
                if ("liantian".equals(authority)) {
                    ownAuthority = true;
                }

                try {
                    String uriPrefix = "content://" + c.getPackageName() + "." + authority + ".ac.provider";
                    for (ProviderInfo provider : providers) {
                        // A provider is used only when its authority is a substring of that URI,
                        // for example exactly "com.example.app.liantian.ac.provider". A null
                        // authority throws, and the catch below abandons this authority.
                        if (!uriPrefix.contains(provider.authority)) {
                            continue;
                        }

                        Uri uri = Uri.parse(uriPrefix);
                        // From API 17 the call goes through an unstable client, so a crash in the
                        // provider's process reaches this code as a caught exception. The client
                        // is released in finally whether or not the call succeeded.
                        if (Build.VERSION.SDK_INT >= 17) {
                            ContentProviderClient client = null;
                            Bundle bundle = null;
                            try {
                                client = resolver.acquireUnstableContentProviderClient(uri);
                                // If the client is null, this line throws; the catch leaves bundle
                                // null, and the loop moves on.
                                bundle = client.call("getRemoteZid", null, null);
                            } catch (Throwable t) {
                                int e = ErrorCodes.code;
                            } finally {
                                if (client != null) {
                                    client.release();
                                }
                            }

                            // Only a non-empty "_zid" ends the search, so otherwise any later
                            // matching provider is tried.
                            if (bundle != null) {
                                zid = bundle.getString("_zid");
                                if (!TextUtils.isEmpty(zid)) {
                                    cachedId = zid;
                                    return zid;
                                }
                            }
                        } else {
                            Bundle bundle = resolver.call(uri, "getRemoteZid", null, null);
                            if (bundle != null) {
                                zid = bundle.getString("_zid");
                                if (!TextUtils.isEmpty(zid)) {
                                    cachedId = zid;
                                    return zid;
                                }
                            }
                        }
                    }
                } catch (Throwable t) {
                    int e = ErrorCodes.code;
                }

                // stop once the "liantian" authority has been tried
                if (ownAuthority) {
                    break;
                }
            }
        } catch (Throwable t) {
            int e = ErrorCodes.code;
        }

        // Reached when no provider yielded a non-empty "_zid".
        return obtainId(c);
    }

    /**
     * Hashes the UUID string's bytes, in the default charset, with MD5 and writes the 16-byte
     * digest as hex.
     */
    public static String generateRandomId() {
        byte[] uuidBytes = UUID.randomUUID().toString().getBytes();
        String md5 = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(uuidBytes);
            byte[] digest = md.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF makes negative bytes positive: byte -1 becomes 255 and "FF".
                // Byte 0x0A becomes 10 and "A", which is padded to "0A" below, so every byte
                // yields two characters.
                String hex = Integer.toHexString(b & 0xFF).toUpperCase();
                if (hex.length() == 1) {
                    sb.append("0");
                }
                sb.append(hex);
                sb.append("");
            }
            md5 = sb.toString();
        } catch (NoSuchAlgorithmException nsae) {
            int e = ErrorCodes.code;
        }
        // Stays null if MD5 is unavailable.
        return md5;
    }
}
