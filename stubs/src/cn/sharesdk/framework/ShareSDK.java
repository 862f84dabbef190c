package cn.sharesdk.framework;

/**
 * Stand-in for the social sharing and sign-in SDK (not served by any registry). It reaches no
 * social app: see Platform for what it reports.
 */
public class ShareSDK {

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
