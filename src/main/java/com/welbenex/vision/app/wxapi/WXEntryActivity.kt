package com.welbenex.vision.app.wxapi

import android.os.Bundle
import com.umeng.socialize.weixin.view.WXCallbackActivity

/**
 * 微信 SDK 在包名 `{applicationId}.wxapi` 下查找
 * 名为 WXEntryActivity 的回调 Activity。
 */
class WXEntryActivity : WXCallbackActivity() {
    /**
     * Adds nothing; the class name and package are what the lookup needs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
