/*
 * Tracks which activity is in front and whether the app as a whole is in the foreground or
 * background, and reports each change through AppStateMonitor and EventHub. start() takes the
 * current activity from ActivityProvider, registers the activity and component callback trackers
 * on its application, and adds a process lifecycle observer on the main dispatcher. The activity
 * tracker keeps a count of started activities: the first start moves the app to the foreground,
 * and the count falling to zero outside a configuration change moves it to the background. Memory
 * callbacks become low-memory and will-terminate events. All callbacks share the atomics and the
 * weak activity reference.
 */
package com.mibefen.sdk.engine.lifecycle

import android.app.Activity
import android.app.Application
import android.content.ComponentCallbacks2
import android.content.res.Configuration
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sdk.core.adnetwork.ActivityProvider
import sdk.core.adnetwork.AppEvent
import sdk.core.adnetwork.AppStateMonitor
import sdk.core.adnetwork.EventHub
import sdk.core.adnetwork.ScopeProvider
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

internal object ForegroundActivityManager {
    /**
     * A weak reference lets a tracked activity be garbage collected; it is also cleared when that
     * activity stops or is destroyed.
     */
    private var activityRef: WeakReference<Activity?> = WeakReference(null)
    private val isStarted = AtomicBoolean(false)
    /**
     * Stays true until the first activity is tracked. trackActivity then sets the count to 1
     * itself, because that activity's onActivityStarted may have run before the tracker was
     * registered.
     */
    private val isFirstActivity = AtomicBoolean(true)
    private val startedActivityCount = AtomicInteger(0)
    private val isInForeground = AtomicBoolean(false)
    /**
     * Ensures the process observer is added only once, even if start runs again.
     */
    private var isProcessObserverRegistered = AtomicBoolean(false)
    // One tracker of each kind, registered anew on each start, so repeated starts add no duplicates.
    private val activityTracker = ActivityLifecycleTracker()
    private val componentCallbacksTracker = ComponentCallbacksTracker()
    fun isStarted() = isStarted.get()
    fun isInForeground() = isInForeground.get()

    private fun onEnterBackground() {
        // Both the process observer's onStop and the activity tracker can call this, so this guard
        // keeps the background event from being published twice.
        if (!isInForeground.get()) return
        isInForeground.set(false)
        AppStateMonitor.onBackground()
        EventHub.publisher().publish(AppEvent.APP_ON_BACKGROUND, true)
    }

    private fun onEnterForeground() {
        isInForeground.set(true)
        AppStateMonitor.onForeground()
        EventHub.publisher().publish(AppEvent.APP_ON_FOREGROUND, true)
    }

    private fun moveToBackgroundIfNeeded() {
        if (isInForeground.get()) {
            onEnterBackground()
        }
    }

    fun start() {
        // isStarted becomes true only once trackActivity receives a non-null activity.
        isStarted.set(false)
        AppStateMonitor.onStart()
        val activity = ActivityProvider.currentActivity()
        if (activity != null) {
            trackActivity(activity)
            // Lifecycle observers must be added on the main thread, so registration is posted
            // there.
            ScopeProvider.scope().launch(Dispatchers.Main) {
                registerProcessLifecycleObserver(activity.application)
            }
            registerComponentCallbacks(activity.application)
        } else {
            isStarted.set(false)
        }
    }

    fun getCurrentActivity(): Activity? {
        // Before start has found an activity, each call tries again to track whichever activity is
        // current.
        if (!isStarted.get()) {
            ActivityProvider.currentActivity()?.let { trackActivity(it) }
        }
        return activityRef.get() ?: ActivityProvider.currentActivity()
    }

    private fun notifyLowMemory(reason: String) {
        EventHub.publisher().publish(AppEvent.APP_LOW_MEMORY_WARNING, reason)
    }

    private fun notifyWillTerminate(reason: String) {
        EventHub.publisher().publish(AppEvent.APP_WILL_TERMINATE, reason)
    }

    private fun registerProcessLifecycleObserver(application: Application) {
        if (isProcessObserverRegistered.getAndSet(true)) return
        try {
            val processLifecycleOwner = ProcessLifecycleOwner.get()
            processLifecycleOwner.lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onStop(owner: LifecycleOwner) {
                    moveToBackgroundIfNeeded()
                }
            })
        } catch (e: Exception) {
        }
    }

    private fun registerComponentCallbacks(application: Application) {
        try {
            // Unregistering first means repeated start calls leave only one registration.
            application.unregisterComponentCallbacks(componentCallbacksTracker)
            application.registerComponentCallbacks(componentCallbacksTracker)
        } catch (e: Exception) { }
    }

    private fun trackActivity(activity: Activity?) {
        activity?.application?.apply {
            unregisterActivityLifecycleCallbacks(activityTracker)
            registerActivityLifecycleCallbacks(activityTracker)
        }
        if (activity != null) {
            activityRef = WeakReference(activity)
            isStarted.set(true)
            // getAndSet lets only the first tracked activity set up the count.
            if (isFirstActivity.getAndSet(false)) {
                if (!isInForeground.get()) {
                    startedActivityCount.set(1)
                    onEnterForeground()
                }
            }
        }
    }

    fun isAdNetworkActivity(activity: Activity?, adNetworkClassNameList: List<String>?): Boolean {
        // Matches the exact fully qualified class name. A null activity or a null list gives
        // false.
        return activity?.javaClass?.name?.let { adNetworkClassNameList?.contains(it) } ?: false
    }

    private class ComponentCallbacksTracker : ComponentCallbacks2 {
        override fun onConfigurationChanged(newConfig: Configuration) { }

        override fun onLowMemory() {
            notifyLowMemory("onLowMemory")
        }

        override fun onTrimMemory(level: Int) {
            // Only TRIM_MEMORY_COMPLETE maps to will-terminate; lower trim levels are ignored.
            if (level == ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
                notifyWillTerminate("onTrimMemory")
            }
        }
    }

    private class ActivityLifecycleTracker : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }

        override fun onActivityStarted(activity: Activity) {
            // getAndIncrement returns the old value. A change from 0 to 1 enters the foreground,
            // while a second activity starting sees 1 and publishes nothing.
            if (startedActivityCount.getAndIncrement() == 0) {
                onEnterForeground()
            }
        }

        override fun onActivityResumed(activity: Activity) {
            // The newest resumed activity replaces the stored one, and listeners receive that
            // reference.
            activityRef.clear()
            activityRef = WeakReference(activity)
            EventHub.publisher().publish(AppEvent.APP_ON_FOREGROUND_ACTIVITY_CHANGED, activityRef)
        }

        override fun onActivityPaused(activity: Activity) { }

        override fun onActivityStopped(activity: Activity) {
            val remaining = startedActivityCount.get()
            // The count never goes below zero. A stop that arrives while the count is 0 leaves it
            // at 0.
            val finalRemaining = if (remaining > 0) {
                startedActivityCount.decrementAndGet()
            } else {
                remaining
            }
            EventHub.publisher().publish(AppEvent.APP_ON_FOREGROUND_ACTIVITY_STOPPED, WeakReference(activity))
            // A rotation stops and restarts the activity, so skipping configuration changes keeps
            // the app from flipping to the background and back.
            if (finalRemaining == 0 && !activity.isChangingConfigurations) {
                onEnterBackground()
            }
            clearActivityRef(activity)
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }

        override fun onActivityDestroyed(activity: Activity) {
            clearActivityRef(activity)
        }

        private fun clearActivityRef(activity: Activity) {
            // Clears only if this activity is still the one stored. If A opens B and B resumes
            // before A stops, the reference to B is kept.
            if (activityRef.get() == activity) {
                activityRef.clear()
            }
        }
    }
}
