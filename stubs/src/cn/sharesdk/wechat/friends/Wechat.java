package cn.sharesdk.wechat.friends;

/**
 * Stand-in for the social SDK's WeChat platform name (see cn.sharesdk.framework.Platform).
 */
public class Wechat {
    public static final String NAME = "Wechat";
}
