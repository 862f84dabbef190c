/*
 * Formats numbers, sizes, durations and dates into display strings, and runs a few input checks,
 * all through stateless static methods. Decimal rounding goes through BigDecimal with half-up
 * rounding and then formatNull, which turns null-like text into "0"; formatProgress and getRate
 * build on formatDecimal. The size formatters divide by 1024 for each unit step, and the time
 * helpers share unitFormat for two-digit padding. The date methods create a new SimpleDateFormat
 * on every call, so no formatter is shared between threads.
 */
package com.renvavel.fzsw.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class DownStringUtils {


    /**
     * 获取百分比
     */
    public static String formatProgress(long read,long total){
        // Returns the percentage of total as a number string with up to two decimals: read 1 and
        // total 3 give 33.333…, which becomes "33.33". A total of 0 yields NaN or Infinity, which
        // BigDecimal rejects, so the result is "0".
        Double result = (double) read / (double) total * 100;
        return formatDecimal(result, 2);
    }


    /**
     *
     * @param number 数据
     * @param scale 保留几位
     */
    public static String formatDecimal(double number, int scale) {
        // Scale 0 truncates instead of rounding: 2.7 gives "2".
        if (scale == 0){
            return String.valueOf((int)number);
        }

        try {
            // new BigDecimal(double) keeps the exact binary value, so 2.675, which is stored
            // slightly below itself, rounds to 2.67. Converting back to double drops trailing
            // zeros, so 1.5 at scale 2 prints "1.5".
            double value = new BigDecimal(number).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
            return formatNull(String.valueOf(value));
        }catch (Exception e){
            e.printStackTrace();
        }
        return "0";
    }

    public static String formatDecimal(String number, int scale) {

        try {
            // Text that can't be parsed makes the BigDecimal constructor throw, and the method
            // then returns "0".
            double value = new BigDecimal(number).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
            return formatNull(String.valueOf(value));
        }catch (Exception e){
            e.printStackTrace();
        }
        return "0";
    }

    //四舍五入计算文件大小
    public static String formatFileSize( long size) {
        if(size<=0){
            return "0K";
        }
        double fileSize = 0.0d;
        StringBuffer strFileSize = new StringBuffer();
        // Each step divides by 1024, and the first unit whose value is below 1024 is used, with
        // two decimals: 1536 gives "1.50K" and 5,242,880 gives "5.00M". Sizes under 1024 bytes
        // print as whole bytes, such as "500Byte".
        fileSize = (double) size / 1024;
        if (fileSize < 1 && fileSize > 0) {
            strFileSize.append(size);
            strFileSize.append("Byte");
            return  strFileSize.toString();
        }
        if (fileSize / 1024 < 1) {
            // String.format uses the default locale, so the decimal separator can be a comma.
            strFileSize.append(String.format("%.2f", fileSize));
            strFileSize.append("K");
            return strFileSize.toString();
        } else if ((fileSize = fileSize / 1024) / 1024 < 1) {
            strFileSize.append(String.format("%.2f", fileSize));
            strFileSize.append("M");
            return strFileSize.toString();
        } else if ((fileSize = fileSize / 1024) / 1024 < 1) {
            strFileSize.append(String.format("%.2f", fileSize));
            strFileSize.append("G");
            return  strFileSize.toString();
        } else {
            strFileSize.append(String.format("%.2f", fileSize = fileSize / 1024));
            strFileSize.append("T");
            return  strFileSize.toString();
        }
    }

    public static String formatFileSizeM( long size) {
        if(size<=0){
            return "0K";
        }
        double fileSize = 0.0d;
        StringBuffer strFileSize = new StringBuffer();
        fileSize = (double) size / 1024;
        if (fileSize < 1 && fileSize > 0) {
            strFileSize.append(size);
            strFileSize.append("Byte");
            return  strFileSize.toString();
        }
        if (fileSize / 1024 < 1) {
            strFileSize.append(String.format("%.2f", fileSize));
            strFileSize.append("K");
            return strFileSize.toString();
        }
        // Stops at megabytes, so 3 GB prints as "3072.00M".
        strFileSize.append(String.format("%.2f", fileSize = fileSize / 1024));
        strFileSize.append("M");
        return  strFileSize.toString();
    }

    /**
     * Uses the same unit ladder with two-letter units and no decimals. %.0f rounds half up, so
     * 1536 bytes gives "2KB".
     */
    public static String formatFileSize1(long fileSize) {
        StringBuffer strFileSize = new StringBuffer();
        if (fileSize <= 0) {
            return "0KB";
        }

        double fileS =(double) fileSize / 1024;
        if (fileS < 1 && fileS > 0) {
            strFileSize.append(fileSize);
            strFileSize.append("Byte");
            return strFileSize.toString();
        }

        if (fileS / 1024 < 1) {
            strFileSize.append(String.format("%.0f", fileS));
            strFileSize.append("KB");
            return strFileSize.toString();
        }

        fileS = fileS / 1024;
        if (fileS / 1024 < 1) {
            strFileSize.append(String.format("%.0f", fileS));
            strFileSize.append("MB");
            return strFileSize.toString();
        }

        fileS = fileS / 1024;
        if (fileS / 1024 < 1) {
            strFileSize.append(String.format("%.0f", fileS));
            strFileSize.append("GB");
            return strFileSize.toString();
        }else {
            strFileSize.append(String.format("%.0f", fileS / 1024));
            strFileSize.append("TB");
            return strFileSize.toString();
        }

    }



    /**
     * 处理String后台数据返回null的情况
     */
    public static String formatNull(String str){
        // Maps null, the empty string and "null" in any letter case to "0"; any other text passes
        // through unchanged.
        if(str == null || "null".equalsIgnoreCase(str) || "".equals(str)){
            str = "0";
        }
        return str;
    }

    /**
     * 截取网络图片后面的图片存储路径
     */
    public static String getPath(String str){
        if(str == null || "null".equalsIgnoreCase(str) || "".equals(str)){
            str = "0";
        }else {
            // Drops the query string, so "a/b.jpg?x=1" becomes "a/b.jpg". Null-like input becomes
            // "0", as in formatNull.
            int end = str.indexOf("?");
            if(end != -1)
                str = str.substring(0, end);
        }

        return str;
    }



    public static String exception2String(Exception e){
        StringBuilder sb = new StringBuilder();
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        e.printStackTrace(pw);
        Throwable cause = e.getCause();
        // After the full trace of e, appends the trace of each cause in turn down the chain, so
        // every cause also appears on its own after the outer trace.
        while (cause != null){
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.close();
        String result = writer.toString();
        sb.append(result);
        return  sb.toString();
    }

    @SuppressLint("SimpleDateFormat")
    public static String getTimeInfo(long milliseconds){

        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        // getTimeZone yields GMT for an ID it does not recognize, so the epoch offset is zero and
        // the milliseconds read as a plain duration.
        formatter.setTimeZone(TimeZone.getTimeZone("GTM+0"));

        // HH wraps at 24, so only the part of the duration below one day survives.
        String hms = formatter.format(new Date(milliseconds));

        if((hms == null || "".equals(hms)) ){
            return "00:00";
        }else {
            String[] split = hms.split(":");
            if(split == null || split.length <= 0){
                return "00:00";
            }else {
                String hour = split[0];
                String minute = split[1];
                String second = split[2];

                Integer mHour = Integer.valueOf(hour);
                Integer mMinute = Integer.valueOf(minute);
                Integer mSecond = Integer.valueOf(second);

                // Folds hours into minutes: 3,725,000 ms formats as 01:02:05 and returns "62:05".
                Integer mLastMinute = mHour * 60 + mMinute;

                if(String.valueOf(mLastMinute).length() < 2){
                    minute = "0" + mLastMinute;
                }else {
                    minute = String.valueOf(mLastMinute);
                }

                if(String.valueOf(mSecond).length() < 2){
                    second = "0" + mSecond;
                }else {
                    second = String.valueOf(mSecond);
                }

                return minute + ":" + second;
            }
        }

    }



    public static  String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            // Under an hour the result is mm:ss, and otherwise hh:mm:ss. For example, 3725 gives
            // minute 62, then hour 1, minute 2 and second 5, so the result is "01:02:05".
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                // Caps the result for durations of 100 hours or more.
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    public static  String secToTime1(long time) {
        String timeStr = null;
        long minute = 0;
        long second = 0;
        if (time <= 0)
            return "00:00";
        else {
            // Minutes are not split into hours, so 3725 gives "62:05".
            minute = time / 60;
            second = time % 60;
            timeStr = unitFormat(minute) + ":" + unitFormat(second);

        }
        return timeStr;
    }

    public static  String unitFormat(long i) {
        String retStr = null;
        // Pads 0 to 9 to two digits; negatives and values of 10 or more print as they are.
        if (i >= 0 && i < 10)
            retStr = "0" + Long.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }

    /**
     *
     * @param strDate yyyy-MM-dd
     */
    public static long formateDate(String strDate){
        // Parses in the default time zone. Text that does not match yields 0, which is the same
        // value as the epoch.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");

        long time = 0;
        try {
            time = simpleDateFormat.parse(strDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * 格式化日期：yyyy-MM-dd
     */
    public static String formatDate(long time) {
        // Formats in the default time zone, so one instant can give different dates on devices in
        // different zones.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String date = formatter.format(new Date(time));
        return date;
    }


    /**
     * 格式化时长
     */
    public static String formateTime(long time){
        String value = null;

        // Under a minute it prints whole seconds, and otherwise whole minutes, truncated: 90,000
        // ms gives 1 minute.
        double v = time * 1.0 / 1000.0;

        if(v < 60){
            value = (int)v + "秒";
        }else {
            v = v / 60.0;
            value = (int)v + "分钟";
        }

        return value;
    }

    /**
     * 手机号码验证
     */
    public static boolean isPhone(String mobileNums) {
        // Matches the whole string only: 11 digits starting with 13, 14, 15, 17 or 18.
        String telRegex = "^((13[0-9])|(17[0-9])|(14[0-9])|(15[0-9])|(18[0-9]))\\d{8}$";
        return Pattern.matches(telRegex, mobileNums);
    }


    /**
     * 密码位数6-12位之间
     */
    public static boolean isPassword(final String passwrd){
        // Accepts lengths from 6 through 12 inclusive.
        return passwrd.length()>5 && passwrd.length()<13;
    }

    public static String getLocalGender(String gender){
        // Only "f" gives the first label; anything else, including null, gives the other.
        if("f".equals(gender))
            return "女";
        else return "男";
    }

    public static String getScore(int score){
        if(TextUtils.isEmpty(score + "")){
            return "??";
        }else {
            return String.valueOf(score);
        }
    }

    public static String getRate(double rate){
        if(TextUtils.isEmpty(rate + "")){
            return "0";
        }else {
            // Rounds to two decimals through formatDecimal, so 0.456 gives "0.46".
            return formatDecimal(rate,2);
        }
    }

    /**
     * Repeats a full-width space count times; a count of zero or less gives an empty string.
     */
    public static String getSpace(int count) {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < count; i++){
            sb.append("　");
        }
        return sb.toString();
    }

    /**
     * Takes a zero-based month, as Calendar.MONTH does, so 0 gives the first month's label and 11
     * the twelfth. Any value outside 0 to 11 keeps the twelfth-month default.
     */
    public static String formatStringMonth(int month) {
        String res = "十二月";
        switch (month) {
            case 0:
                res = "一月";
                break;
            case 1:
                res = "二月";
                break;
            case 2:
                res = "三月";
                break;
            case 3:
                res = "四月";
                break;
            case 4:
                res = "五月";
                break;
            case 5:
                res = "六月";
                break;
            case 6:
                res = "七月";
                break;
            case 7:
                res = "八月";
                break;
            case 8:
                res = "九月";
                break;
            case 9:
                res = "十月";
                break;
            case 10:
                res = "十一月";
                break;
            case 11:
                res = "十二月";
                break;
        }

        return res;


    }

}
