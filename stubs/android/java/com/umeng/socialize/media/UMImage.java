// Umeng share stand-in: a share thumbnail given by URL (the Umeng share SDK is not served here; the send intent
// of ShareAction carries text only, so the image is not kept).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }
}
