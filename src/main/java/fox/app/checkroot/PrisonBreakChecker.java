/*
 * Reports a device as rooted when an su binary exists at one of two fixed system paths and is
 * executable. isRoot checks /system/bin/su first and tries /system/xbin/su only if that fails.
 * isExecutable runs "ls -l" on the path and reads the owner-execute character of the permission
 * string.
 */
package fox.app.checkroot;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * 越狱检测
 *
 */
public class PrisonBreakChecker {

    private final static String TAG = PrisonBreakChecker.class.getSimpleName();

    /**
     * Only static methods are used; the private constructor blocks instances.
     */
    private PrisonBreakChecker() {
    }

    /**
     * 检测手机是否 root
     */
    public static boolean isRoot() {
        String bSU = "/system/bin/su";
        String xSU = "/system/xbin/su";
        boolean rst = false;
        if (new File(bSU).exists() && isExecutable(bSU)) {
            rst = true;
        } else if (new File(xSU).exists() && isExecutable(xSU)) {
            rst = true;
        }
        return rst;
    }

    /**
     * 判断是否有执行权限
     */
    private static boolean isExecutable(String pth) {
        Process pr = null;

        try {
            pr = Runtime.getRuntime().exec("ls -l " + pth);
            BufferedReader reader = new BufferedReader(new InputStreamReader(pr.getInputStream()));
            String str = reader.readLine();
            Log.i(TAG, str);
            // Fewer than 4 characters cannot reach the owner-execute position.
            if (str == null || 4 > str.length()) {
                return false;
            }

            // Index 3 is owner execute: "-rwsr-xr-x" gives 's' and "-rwxr-xr-x" gives 'x', both
            // true, while "-rw-r--r--" gives '-', false.
            char flg = str.charAt(3);

            if ('s' == flg || 'x' == flg) {
                return true;
            }

        } catch (Exception e) {
            // Any failure to run or read ls is logged and counts as not executable.
            Log.i(TAG, e.getMessage());

        } finally {
            if (pr != null) {
                // The child process is destroyed on every path, including early returns.
                pr.destroy();
            }
        }

        return false;
    }
}
