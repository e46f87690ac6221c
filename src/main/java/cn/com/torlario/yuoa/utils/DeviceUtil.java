/*
 * Gives the install a device id: a random UUID saved in a file in the app's external files
 * directory, then read back on later calls. The file is named by the upper-case MD5 hex of the
 * package name. The file helpers check whether a file exists, read a text file line by line, and
 * write one after deleting any old copy. They report failure through their return values rather
 * than by throwing.
 */
package cn.com.torlario.yuoa.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class DeviceUtil {

    /**
     * When the file exists but reads back empty, the freshly generated UUID is returned and the
     * file is left as it is.
     */
    public static String getDeviceID(Context context) {
        String cInfo = "";
        if (!TextUtils.isEmpty(cInfo)) {
            return md5Hex(cInfo, false);
        }
        String packageName = context.getPackageName();
        String fileName = md5Hex(packageName, true);
        // The UUID with dashes removed is 32 lowercase hex characters.
        String deviceId = UUID.randomUUID().toString().replace("-", "");
        String path = context.getExternalFilesDir("").getAbsolutePath() + "/" + fileName;
        boolean hasDeviceIdFile = fileIsExists(path);
        if (hasDeviceIdFile) {
            String storedId = readStringFile(path);
            if (!TextUtils.isEmpty(storedId)) {
                deviceId = storedId;
            }
        } else {
            saveFile(deviceId, path);
        }
        return deviceId;
    }


    /**
     * Hex-encodes the MD5 of the UTF-8 bytes of org, two characters per byte. tag picks upper case
     * (true) or lower case (false).
     */
    private static String md5Hex(String org, boolean tag) {
        byte[] e;

        try {
            MessageDigest ex = MessageDigest.getInstance("MD5");
            e = ex.digest(org.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e1) {
            throw new RuntimeException("NoSuchAlgorithmException", e1);
        } catch (UnsupportedEncodingException e2) {
            throw new RuntimeException("UnsupportedEncodingException", e2);
        }

        StringBuilder builder = new StringBuilder(e.length * 2);
        byte[] bytes = e;
        int length = e.length;

        for (int i = 0; i < length; ++i) {
            byte bt = bytes[i];
            // Masking with 255 treats the byte as unsigned. Values below 16 get a leading zero, so
            // 0x0A becomes "0a", which keeps the output at 32 characters.
            if ((bt & 255) < 16) {
                builder.append("0");
            }

            builder.append(Integer.toHexString(bt & 255));
        }

        return tag ? builder.toString().toUpperCase() : builder.toString().toLowerCase();
    }

    //判断文件是否存在
    public static boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }

    // 以行为单位读取文件，常用于读面向行的格式化文件
    public static String readStringFile(String filePath) {
        // Lines are joined without separators. On a read error, whatever text was read before the
        // failure is returned, which may be an empty string.
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            FileInputStream fi = new FileInputStream(filePath);
            // Decodes with the platform's default charset.
            reader = new BufferedReader(new InputStreamReader(fi));

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
        return sb.toString();
    }

    // 将字符串写入到文本文件中
    public static boolean saveFile(String strText, String filePath) {
        try {
            File file = new File(filePath);
            // Creates missing parent directories, then replaces any existing file. Returns false
            // if any step throws.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fw = new FileOutputStream(file);
            fw.write(strText.getBytes());
            fw.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
