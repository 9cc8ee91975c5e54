/*
 * Volatile state flags, set only through its methods; once isStarted is true, nothing here sets it
 * back to false.
 */
package sdk.core.adnetwork

object AppStateMonitor {
    @Volatile
    var isStarted = false
        private set

    @Volatile
    var isInForeground = false
        private set

    fun onStart() {
        isStarted = true
    }

    fun onForeground() {
        isInForeground = true
    }

    fun onBackground() {
        isInForeground = false
    }
}
