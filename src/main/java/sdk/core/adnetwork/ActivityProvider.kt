/*
 * Tracks the current activity through weak references, so a tracked activity can still be
 * collected. register records a passed Activity and hooks the lifecycle callbacks once per
 * application. After that, each resumed activity becomes current, and destroying the current one
 * clears it.
 */
package sdk.core.adnetwork

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Knows the current activity: an Activity handed to [register], then each resumed one.
 */
object ActivityProvider : Application.ActivityLifecycleCallbacks {
    @Volatile
    private var current = WeakReference<Activity>(null)
    private var application = WeakReference<Application>(null)

    fun register(context: Context) {
        (context as? Activity)?.let { current = WeakReference(it) }
        // A context whose application context is not an Application stops here, after any Activity
        // has already been recorded.
        val app = context.applicationContext as? Application ?: return
        synchronized(this) {
            // Registering the same application again is skipped, so each callback fires once per
            // event.
            if (application.get() === app) return
            application = WeakReference(app)
        }
        // Runs outside the lock; only the call that stored app gets here.
        app.registerActivityLifecycleCallbacks(this)
    }

    fun currentActivity(): Activity? = current.get()

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears only when the destroyed activity is current, so a newer resumed one stays.
        if (current.get() === activity) current = WeakReference(null)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }
    override fun onActivityStarted(activity: Activity) { }
    override fun onActivityPaused(activity: Activity) { }
    override fun onActivityStopped(activity: Activity) { }
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }
}
