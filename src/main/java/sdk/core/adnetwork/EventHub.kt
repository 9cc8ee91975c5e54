/*
 * Process-wide publish and subscribe hub for app events; publish calls each subscriber on the
 * publishing thread.
 */
package sdk.core.adnetwork

import p.haeg.adnetwork.Logger
import java.util.concurrent.CopyOnWriteArrayList

enum class AppEvent {
    APP_ON_FOREGROUND,
    APP_ON_BACKGROUND,
    APP_ON_FOREGROUND_ACTIVITY_CHANGED,
    APP_ON_FOREGROUND_ACTIVITY_STOPPED,
    APP_LOW_MEMORY_WARNING,
    APP_WILL_TERMINATE
}

object EventHub {
    fun interface Subscriber {
        fun onEvent(event: AppEvent, payload: Any?)
    }

    /**
     * Copy-on-write lets subscribers join or leave during publish without a
     * ConcurrentModificationException; a running loop keeps its earlier snapshot.
     */
    private val subscribers = CopyOnWriteArrayList<Subscriber>()

    fun subscribe(subscriber: Subscriber) {
        // Each subscriber is kept once, so it hears each event once.
        subscribers.addIfAbsent(subscriber)
    }

    fun unsubscribe(subscriber: Subscriber) {
        subscribers.remove(subscriber)
    }

    fun publisher() = Publisher

    object Publisher {
        fun publish(event: AppEvent, payload: Any?) {
            subscribers.forEach {
                // An exception from one subscriber is logged, and the rest still run.
                try {
                    it.onEvent(event, payload)
                } catch (e: Exception) {
                    Logger.logException(e)
                }
            }
        }
    }
}
