package com.renvavel.fzsw.util;

import android.app.Activity;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * Shares a page to WeChat through the sharing SDK.
 */
public class ShareUtils {

    public static void share(String title, String text, String url, String imageUrl, String platformName,
                             Activity activity) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(Platform.SHARE_WEBPAGE);
        sp.setTitle(title);
        sp.setText(text);
        sp.setUrl(url);
        sp.setImageUrl(imageUrl);
        ShareSDK.getPlatform(platformName).share(sp);
    }

    /** Invites WeChat friends with the user's invitation code; a null title or text takes the usual one. */
    public static void shareWechatFriend(Activity activity, String title, String text) {
        String code = new VipUserCache(activity).getUserInvitationCode();
        share(title != null ? title : "邀请你一起读书", text != null ? text : "我的邀请码：" + code,
                null, null, Wechat.NAME, activity);
    }
}
