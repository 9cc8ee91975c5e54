/*
 * Describes the GFP SDK: its version comes from the SDK properties, or "0.0.0" on any exception,
 * and it counts as available only when both GFP classes are found.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk
import com.naver.gfpsdk.GfpSdk

class GfpSdkAdapter : SdkAdapter() {

    private val sdk = AdSdk.GFP
    override fun getAdSdk(): AdSdk = sdk
    override fun getSdkVersion(): String {
        return try {
            GfpSdk.getSdkProperties().sdkVersion
        } catch (e: Exception) {
            Logger.logException(e)
            "0.0.0"
        }
    }

    override fun isAvailable(): Boolean {
        return isClassAvailable("com.naver.gfpsdk.GfpSdk") &&
                isClassAvailable("com.naver.gfpsdk.properties.SdkProperties")
    }
}
