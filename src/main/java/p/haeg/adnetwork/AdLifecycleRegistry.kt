/*
 * Keeps a process-wide map from weakly held ads to their lifecycle observers. Lookups by ad
 * compare each key's referent by identity, while register and unregister use the WeakReference
 * object itself as the key.
 */
package p.haeg.adnetwork

import androidx.lifecycle.Lifecycle
import com.mibefen.sdk.engine.lifecycle.AdLifecycleObserver
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap

object AdLifecycleRegistry {

    /**
     * WeakReference keeps identity equals, so an entry is found again only through the same
     * reference instance; entries whose ad was collected stay until removed.
     */
    private val adLifecycleObserverMap = ConcurrentHashMap<WeakReference<Any>, AdLifecycleObserver>()

    fun register(adLifecycleObserver: AdLifecycleObserver) {
        adLifecycleObserver.getAdReference()?.let {
            adLifecycleObserverMap[it] = adLifecycleObserver
        }
    }

    fun unregister(adLifecycleObserver: AdLifecycleObserver) {
        adLifecycleObserver.getAdReference()?.let {
            adLifecycleObserverMap.remove(it)
        }
    }

    fun releaseObserversFor(ad: Any) {
        // Only the first key whose referent is this ad is handled; its observer is released before
        // the entry is dropped.
        adLifecycleObserverMap.keys.find { it.get() === ad }?.let {
            adLifecycleObserverMap[it]?.release()
            adLifecycleObserverMap.remove(it)
        }
    }

    fun isAdStarted(ad: Any?): Boolean {
        // False for a null ad, no matching entry or a cleared lifecycle; true only in STARTED or
        // RESUMED.
        return ad?.let { adToSearch ->
            val adFound = adLifecycleObserverMap.filterKeys {
                it.get() === adToSearch
            }[adLifecycleObserverMap.keys.find {
                it.get() === adToSearch
            }]
            val lifecycle = adFound?.getLifecycleReference()?.get()
            val currentState = lifecycle?.currentState
            currentState == Lifecycle.State.STARTED || currentState == Lifecycle.State.RESUMED
        } ?: false
    }

    fun stopObserversFor(ad: Any?) {
        ad?.let { adToSearch ->
            adLifecycleObserverMap.keys.filter { it.get() === adToSearch }.forEach {
                adLifecycleObserverMap[it]?.stop()
                adLifecycleObserverMap.remove(it)
            }
        }
    }
}
