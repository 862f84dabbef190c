package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Stand-in for the social SDK's record of the signed-in user (see Platform).
 */
public class PlatformDb {
    private final HashMap<String, String> data;

    PlatformDb(HashMap<String, String> data) {
        this.data = data;
    }

    public String get(String key) {
        return data.get(key);
    }

    public String getUserId() {
        return data.get("openid");
    }

    public String exportData() {
        return data.toString();
    }
}
