/*
 * Formats millisecond timestamps as "yyyy-MM-dd" date strings in the device's default time zone.
 */
package cn.com.torlario.yuoa.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {
    public static String stampToDate(long s){
        String res;
        // A new formatter is made on each call, so calls from several threads share no formatter
        // state.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long lt = s;
        Date date = new Date(lt);
        res = simpleDateFormat.format(date);
        return res;
    }
    public static String getTodayTime(){
        return stampToDate(System.currentTimeMillis())+"";
    }
}
