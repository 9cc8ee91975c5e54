// Stand-in for the Naver GFP SDK's entry object: gives the SDK's properties.
package com.naver.gfpsdk

import com.naver.gfpsdk.properties.SdkProperties

object GfpSdk {
    private const val SDK_VERSION = "7.0.0"

    @JvmStatic
    fun getSdkProperties() = SdkProperties(SDK_VERSION)
}
