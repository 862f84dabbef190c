package com.renvavel.fzsw.util;

import android.app.Activity;

import com.renvavel.fzsw.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import cn.sharesdk.wechat.friends.Wechat;

/**
 * Counts, sizes and sharing.
 */
public class Utils {

    public static boolean IsCanUseSdCard() {
        return AppUtils.IsCanUseSdCard();
    }

    /** A count as shown to readers: 9999 as it is, 12345 as 1.2万, 123456789 as 1.2亿. */
    public static StringBuffer formatNum(int num) {
        StringBuffer sb = new StringBuffer();
        DecimalFormat one = new DecimalFormat("0.#");
        if (num < 10000) {
            sb.append(num);
        } else if (num < 100000000) {
            sb.append(one.format(num / 10000d)).append("万");
        } else {
            sb.append(one.format(num / 100000000d)).append("亿");
        }
        return sb;
    }

    /** The size of the file at the url, in megabytes ("3.25M"), asked of its server. */
    public static String getFileSize(String url) throws MalformedURLException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("HEAD");
            long length = conn.getContentLengthLong();
            conn.disconnect();
            return new DecimalFormat("0.##").format(Math.max(length, 0) / 1024d / 1024d) + "M";
        } catch (MalformedURLException e) {
            throw e;
        } catch (IOException e) {
            return "0M";
        }
    }

    /** Shares the app with WeChat friends. */
    public static void showShare(Activity activity) {
        ShareUtils.share(activity.getString(R.string.app_name), "分享内容", null, null, Wechat.NAME, activity);
    }
}
