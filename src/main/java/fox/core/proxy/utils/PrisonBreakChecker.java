/*
 * Reports whether an su binary at either of two fixed system paths exists and has its owner
 * execute or setuid bit set, read from the output of an ls -l child process.
 */
package fox.core.proxy.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * 越狱检测
 */
public class PrisonBreakChecker {
    private static final String TAG = PrisonBreakChecker.class.getSimpleName();

    private PrisonBreakChecker() {

    }

    public static boolean isRoot() {
        String try1 = "/system/bin/su";
        String try2 = "/system/xbin/su";
        return (new File(try1).exists() && isExecutable(try1))
                || (new File(try2).exists() && isExecutable(try2));
    }

    /**
     * In ls -l output, index 3 is the owner's execute slot. For example, "-rwsr-xr-x" has 's' and
     * "-rwxr-xr-x" has 'x', and both return true. Any exception gives false, and the process is
     * destroyed in finally either way.
     */
    private static boolean isExecutable(String filePath) {
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("ls -l " + filePath);
            // Read the output
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String str = reader.readLine();
            Log.i(TAG, str);
            if (str != null && 4 <= str.length()) {
                char flag = str.charAt(3);
                if ('s' == flag || 'x' == flag) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Log.i(TAG, e.getMessage());
            return false;
        } finally {
            if (p != null) p.destroy();
        }
    }
}
