// Umeng share stand-in: the WeChat configuration calls (app id, FileProvider authority). The Umeng share SDK is
// not served here and the stand-in talks to no WeChat SDK, so there is nothing to keep.
package com.umeng.socialize;

public class PlatformConfig {
    public static void setWeixin(String appId, String appSecret) {
    }

    public static void setWXFileProvider(String authority) {
    }
}
