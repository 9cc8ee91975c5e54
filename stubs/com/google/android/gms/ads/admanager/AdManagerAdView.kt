// Stand-in for Google Mobile Ads' AdManagerAdView: a view group that holds the banner's WebView,
// with the listener the SDK hands the creative's app events to.
package com.google.android.gms.ads.admanager

import android.content.Context
import android.widget.FrameLayout

class AdManagerAdView(context: Context) : FrameLayout(context) {
    var appEventListener: AppEventListener? = null
}
