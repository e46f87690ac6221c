/*
 * Checks SecurityManager's key setters against the "fox.core.security" SharedPreferences. The ZMK
 * is stored as hex of its GBK bytes, a ZPK is stored only when its checksum, an MD5 of the hex
 * string's GBK bytes, matches, and the algorithm name is stored as given. The cipher the manager
 * then builds works with the plain ZPK under the chosen algorithm.
 */
package fox.core.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

import fox.core.security.sign.MD5Util;
import fox.core.util.ByteUtil;

/**
 * The key setters keep what they set in the "fox.core.security" preferences, in the form the start-up reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class SecurityManagerTest {

    @Test
    public void settersPersistKeysAndRejectABrokenZpk() throws Exception {
        // the manager reads its preferences through the top screen
        Robolectric.buildActivity(FragmentActivity.class).setup();
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("fox.core.security", Context.MODE_PRIVATE);
        SecurityManager sm = SecurityManager.getInstance();
        String zmk = "0123456789abcdef";
        sm.setZMK(zmk);
        // read back as hex at start-up
        assertArrayEquals(zmk.getBytes("GBK"), ByteUtil.hex2Bytes(pref.getString("zmk", null)));

        byte[] zpk = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
        // The ZPK is handed over encrypted under the ZMK with AES/ECB, as hex.
        String zpkHex = ByteUtil.byte2Hex(CipherFactory.get("AES/ECB/PKCS5Padding", zmk.getBytes("GBK")).encrypt(zpk));
        try {
            sm.setZPK(zpkHex, "broken");
            fail("checksum not checked");
        } catch (IllegalPasswordException expected) {
            // A failed checksum throws and leaves no "zpk" entry behind.
            assertNull(pref.getString("zpk", null));
        }
        sm.setZPK(zpkHex, MD5Util.digestMD5(zpkHex.getBytes("GBK")));
        assertEquals(zpkHex, pref.getString("zpk", null));

        sm.setAlgorithm("AES/CBC/PKCS5Padding");
        assertEquals("AES/CBC/PKCS5Padding", pref.getString("algorithm", null));
        byte[] secret = "10.0.0.1".getBytes(StandardCharsets.US_ASCII);
        // Whatever getCipher encrypts decrypts with the plain ZPK under AES/CBC, so the manager
        // recovers the ZPK from its encrypted form.
        assertArrayEquals(secret, CipherFactory.get("AES/CBC/PKCS5Padding", zpk).decrypt(sm.getCipher().encrypt(secret)));
    }
}
