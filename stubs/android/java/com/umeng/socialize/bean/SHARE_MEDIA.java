// Umeng share stand-in: the platforms the app shares to (the Umeng share SDK is not served here).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE
}
