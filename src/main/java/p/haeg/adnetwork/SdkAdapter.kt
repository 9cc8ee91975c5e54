/*
 * Describes one ad SDK and checks whether its classes can be loaded.
 */
package p.haeg.adnetwork

import com.mibefen.sdk.engine.AdSdk

abstract class SdkAdapter {
    abstract fun getAdSdk(): AdSdk

    abstract fun getSdkVersion(): String

    abstract fun isAvailable(): Boolean

    protected fun isClassAvailable(className: String) = SdkClassChecker.isAvailable(className)
}

object SdkClassChecker {
    /**
     * Loads without running static initializers; any Throwable, including NoClassDefFoundError,
     * counts as unavailable.
     */
    fun isAvailable(className: String): Boolean =
        runCatching { Class.forName(className, false, SdkClassChecker::class.java.classLoader) }.isSuccess
}
