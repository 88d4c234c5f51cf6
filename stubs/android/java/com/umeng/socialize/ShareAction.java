// Umeng share stand-in (the Umeng share SDK is not served here, and WeChat can't be had). share() hands the
// link card to WeChat with a plain send intent when WeChat is installed and reports success; otherwise it
// reports the error the real SDK reports for a missing app (code 2008). Either way the outcome goes to the
// UMShareListener, as with the real SDK.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    static final String WECHAT_PACKAGE = "com.tencent.mm";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        if (listener != null) listener.onStart(platform);
        try {
            activity.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            if (listener != null) listener.onError(platform, new Throwable("2008 没有安装应用"));
            return;
        }
        String text = web == null ? "" : (web.getTitle() == null ? "" : web.getTitle() + "\n") + web.toUrl();
        Intent send = new Intent(Intent.ACTION_SEND)
                .setPackage(WECHAT_PACKAGE)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(send);
        if (listener != null) listener.onResult(platform);
    }
}
