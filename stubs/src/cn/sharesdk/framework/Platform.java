package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for a sign-in / sharing platform of the social SDK. No social app is reachable here:
 * the WeChat user that the run gives in the setting "sharesdk.wechat.user"
 * (for example openid=o1,unionid=u1,nickname=Ann,icon=http://...,gender=1) is reported to the
 * listener as signed in, and shares are reported done; without that setting every call is
 * reported cancelled. It makes up no account.
 */
public class Platform {
    public static final int ACTION_USER_INFOR = 8;
    public static final int SHARE_WEBPAGE = 4;

    private static final HashMap<String, PlatformDb> signedIn = new HashMap<>();

    private final String name;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isAuthValid() {
        return signedIn.containsKey(name);
    }

    public void removeAccount(boolean removeCookie) {
        signedIn.remove(name);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disable) {
    }

    public PlatformDb getDb() {
        PlatformDb db = signedIn.get(name);
        return db != null ? db : new PlatformDb(new HashMap<String, String>());
    }

    public void showUser(String account) {
        report(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        report(SHARE_WEBPAGE);
    }

    private void report(int action) {
        String given = System.getProperty("sharesdk.wechat.user");
        if (given == null || given.isEmpty()) {
            if (listener != null) listener.onCancel(this, action);
            return;
        }
        HashMap<String, String> user = new HashMap<>();
        for (String pair : given.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) user.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
        }
        signedIn.put(name, new PlatformDb(user));
        if (listener != null) listener.onComplete(this, action, new HashMap<String, Object>(user));
    }

    public static class ShareParams extends HashMap<String, Object> {
        public void setTitle(String title) {
            put("title", title);
        }

        public void setText(String text) {
            put("text", text);
        }

        public void setUrl(String url) {
            put("url", url);
        }

        public void setImageUrl(String imageUrl) {
            put("imageUrl", imageUrl);
        }

        public void setShareType(int shareType) {
            put("shareType", shareType);
        }
    }
}
