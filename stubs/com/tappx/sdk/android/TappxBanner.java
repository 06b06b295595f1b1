package com.tappx.sdk.android;

import android.content.Context;
import android.widget.TextView;

/**
 * Stand-in for the Tappx ad banner, which is not rebuilt here: a plain view that shows a
 * placeholder once loadAd is called.
 */
public class TappxBanner extends TextView {

    public enum AdSize { SMART_BANNER }

    public TappxBanner(Context context, String appKey) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd() {
        setText("Publicidad");
    }

    public void destroy() {
        setText("");
    }
}
