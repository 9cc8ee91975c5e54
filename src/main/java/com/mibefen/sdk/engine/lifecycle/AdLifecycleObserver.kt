package com.mibefen.sdk.engine.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import p.haeg.adnetwork.AdLifecycleRegistry
import java.lang.ref.WeakReference

/**
 * Observes the lifecycle that shows [ad]; must be created on the main thread. It leaves
 * AdLifecycleRegistry by itself when the lifecycle is destroyed.
 */
class AdLifecycleObserver(ad: Any, lifecycle: Lifecycle) : DefaultLifecycleObserver {
    private val adReference = WeakReference(ad)
    private val lifecycleReference = WeakReference(lifecycle)

    init {
        lifecycle.addObserver(this)
    }

    fun getAdReference(): WeakReference<Any>? = adReference

    fun getLifecycleReference(): WeakReference<Lifecycle>? = lifecycleReference

    fun stop() {
        lifecycleReference.get()?.removeObserver(this)
    }

    fun release() {
        stop()
        adReference.clear()
        lifecycleReference.clear()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        AdLifecycleRegistry.unregister(this)
        release()
    }
}
