/*
 * Formats a millisecond epoch timestamp as "yyyy-MM-dd HH:mm:ss" text through one shared
 * formatter.
 */
package cn.com.torlario.yuoa.todo;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public static String format(long stamp){
        Date d = new Date(stamp);
        return sdf.format(d);
    }
}
