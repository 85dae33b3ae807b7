/*
 * Time checks for ad limits. Timestamps travel as "yyyy-MM-dd HH:mm:ss" strings, limits as numeric
 * strings, and results as "true", "false" or a fresh timestamp. A timestamp that fails to parse is
 * printed and treated as zero elapsed time. A non-numeric limit makes Integer.parseInt throw
 * NumberFormatException. The methods share no state.
 */
package com.baidu.game.unisdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {


    /**
     * Only the exact string "1" gives true. Null, "true" and anything else give false.
     */
    public Boolean toBoolean(String str) {
        boolean booleanStr = false;
        if ("1".equals(str)) {
            booleanStr = true;
        } else {
            booleanStr = false;
        }
        return booleanStr;
    }

    /**
     * A limit of "0" returns "false". After a full hour since oldDate, the method returns the
     * current timestamp so the caller can store it as the new start. Within the hour it returns
     * "false" while cnt is below the limit and "true" once cnt reaches it. Example with limit "3"
     * and 20 minutes elapsed: cnt 2 gives "false", cnt 3 gives "true".
     */
    public String checkHourLimit(String oldDate, int cnt, String time) {
        if ("0".equals(time)) {
            return "false";
        } else {

            // The current time is formatted and reparsed, so both dates are compared at
            // whole-second precision.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            //获取当前时间
            Date date = new Date(System.currentTimeMillis());
            String nowDate = df.format(date);

            long diff = 0;
            try {
                Date old = df.parse(oldDate);
                Date now = df.parse(nowDate);
                diff = now.getTime() - old.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Integer division: 59 minutes gives 0 hours, and 90 minutes (5,400,000 ms) gives 1.
            long hours = diff / (1000 * 60 * 60);

            //上次展示距当前已经满1小时
            if (hours >= 1) {
                return nowDate;
            } else if (cnt < Integer.parseInt(time)) {


                return "false";
            } else {

                return "true";
            }
        }
    }

    /**
     * Returns true when no more than time seconds have passed since the app's first install.
     * Example: time "600" with an install 5 minutes ago gives 300,000 ≤ 600,000, so true.
     */
    public Boolean isInstalledWithin(Context context, String time) {
        Context application = context.getApplicationContext();
        PackageManager pm = application.getPackageManager();
        PackageInfo pi = null;
        String application_time = "";
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            long firstInstallTime = pi.firstInstallTime;
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            application_time = df.format(new Date(firstInstallTime));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //获取当前时间
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String nowDate = df.format(date);

        long minus = 0;
        try {
            // If the package lookup failed, this parse throws and minus stays 0, so the method
            // returns true.
            Date installTime = df.parse(application_time);
            Date now = df.parse(nowDate);
            minus = now.getTime() - installTime.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        //安装之后time秒内
        if (minus <= Integer.parseInt(time) * 1000L) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns "true" while less than time seconds separate oldDate and inputDate. Otherwise it
     * returns inputDate. Example with time "30": 10 seconds gives "true", 45 seconds gives
     * inputDate.
     */
    public String checkTimeLimit(String inputDate, String oldDate,  String time) {

        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        long diff = 0;
        try {
            Date old = df.parse(oldDate);
            Date now = df.parse(inputDate);
            diff = now.getTime() - old.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        //满足时间间隔限制
        if (diff < Integer.parseInt(time) * 1000L) {


            return "true";
        } else {
            return inputDate;
        }
    }

    /**
     * Works like checkHourLimit over a 24-hour window, but the count test is cnt <= limit. With
     * limit "5", cnt 5 still gives "false" and cnt 6 gives "true".
     */
    public String checkDayLimit(String oldDate, int cnt, String time) {
        if ("0".equals(time)) {
            return "false";
        } else {

            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            //获取当前时间
            Date date = new Date(System.currentTimeMillis());
            String nowDate = df.format(date);

            long diff = 0;
            try {
                Date old = df.parse(oldDate);
                Date now = df.parse(nowDate);
                diff = now.getTime() - old.getTime();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // 1000*60*60*24 = 86,400,000 fits in an int. The division truncates, so 23 hours 59
            // minutes gives 0 days.
            long days = diff / (1000 * 60 * 60 * 24);

            //上次展示距当前已经满24小时
            if (days >= 1) {
                return nowDate;
            } else if (cnt <= Integer.parseInt(time)) {


                return "false";
            } else {

                return "true";
            }
        }
    }
}
