// Stand-in for Google Mobile Ads' AppEventListener: hears an app event's name and info.
package com.google.android.gms.ads.admanager

fun interface AppEventListener {
    fun onAppEvent(name: String, info: String)
}
