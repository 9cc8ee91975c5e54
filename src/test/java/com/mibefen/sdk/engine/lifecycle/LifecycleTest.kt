/*
 * Tests foreground and background tracking by ForegroundActivityManager, the AppEvent values it
 * publishes through EventHub, and whether AdLifecycleRegistry reports an ad as started. The
 * subscriber records every event into events. It is subscribed only after the setup activity
 * stops, so setup events are not recorded, and it is removed after each test.
 */
package com.mibefen.sdk.engine.lifecycle

import android.app.Activity
import android.content.ComponentCallbacks2
import android.os.Bundle
import android.os.Looper.getMainLooper
import androidx.lifecycle.Lifecycle.Event.ON_START
import androidx.lifecycle.Lifecycle.Event.ON_STOP
import androidx.lifecycle.Lifecycle.State.*
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.drateno.mas.adprotection.Yodo1MasAdQualityHelper
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import p.haeg.adnetwork.AdLifecycleRegistry
import sdk.core.adnetwork.ActivityProvider
import sdk.core.adnetwork.AppEvent.*
import sdk.core.adnetwork.EventHub

@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    private val events = mutableListOf<sdk.core.adnetwork.AppEvent>()
    private val subscriber = EventHub.Subscriber { event, _ -> events.add(event) }

    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup()

    /** Starts tracking twice from a resumed activity, then stops it so no started activity is counted. */
    private fun startTracking() {
        val first = activity()
        ActivityProvider.register(first.get())
        // start is called twice, yet the assertions below expect one event per transition.
        repeat(2) { ForegroundActivityManager.start() }
        first.pause().stop()
        EventHub.subscribe(subscriber)
    }

    @After
    fun tearDown() = EventHub.unsubscribe(subscriber)

    @Test
    fun activitiesMoveAppBetweenForegroundAndBackground() {
        startTracking()
        // A newly resumed activity brings the app to the foreground and becomes the current
        // activity.
        val shown = activity()
        assertTrue(ForegroundActivityManager.isInForeground())
        assertSame(shown.get(), ForegroundActivityManager.getCurrentActivity())
        // Stopping the only started activity sends the app to the background.
        shown.pause().stop()
        assertFalse(ForegroundActivityManager.isInForeground())
        // onLowMemory gives APP_LOW_MEMORY_WARNING and TRIM_MEMORY_COMPLETE gives
        // APP_WILL_TERMINATE.
        RuntimeEnvironment.getApplication().onLowMemory()
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE)
        assertEquals(listOf(APP_ON_FOREGROUND, APP_ON_FOREGROUND_ACTIVITY_CHANGED, APP_ON_FOREGROUND_ACTIVITY_STOPPED,
            APP_ON_BACKGROUND, APP_LOW_MEMORY_WARNING, APP_WILL_TERMINATE), events)
        // Matching is by the activity's class name against the given list.
        assertTrue(ForegroundActivityManager.isAdNetworkActivity(shown.get(), listOf(Activity::class.java.name)))
        assertFalse(ForegroundActivityManager.isAdNetworkActivity(shown.get(), listOf("x.AdActivity")))
    }

    @Test
    fun backgroundOncePerForegroundPeriodAndNoneOnConfigurationChange() {
        startTracking()
        // The process lifecycle is driven by hand, through the registry, to overlap the activity
        // stops.
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        val first = activity()
        process.handleLifecycleEvent(ON_START)
        // The activity stop and the process ON_STOP together end one foreground period and count
        // as a single APP_ON_BACKGROUND.
        first.pause().stop()
        process.handleLifecycleEvent(ON_STOP)
        val second = activity()
        process.handleLifecycleEvent(ON_START)
        process.handleLifecycleEvent(ON_STOP)
        second.pause().stop()
        // recreate stops and starts the activity as a configuration change does. The count staying
        // at 2 shows that no background event is sent for it.
        val rotated = activity().recreate()
        assertEquals(2, events.count { it == APP_ON_BACKGROUND })
        rotated.pause().stop()
        assertEquals(3, events.count { it == APP_ON_BACKGROUND })
    }

    /**
     * Initializes the engine from its own onCreate, so tracking starts while this activity is
     * being created.
     */
    class Starter : Activity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            Yodo1MasAdQualityHelper.initialize(this, "key", false, "test")
        }
    }

    // Own sandbox (config differs): the manager is unstarted at first.
    @Test
    @Config(instrumentedPackages = ["com.mibefen.sdk.engine.lifecycle"])
    fun engineStartedInOnCreateTracksHomeAndBack() {
        // Subscribing before launch records the APP_ON_FOREGROUND caused by the Starter activity
        // itself.
        EventHub.subscribe(subscriber)
        val app = Robolectric.buildActivity(Starter::class.java).setup()
        // Runs work posted to the main looper during startup before the activity is stopped.
        shadowOf(getMainLooper()).idle()
        app.pause().stop()
        assertFalse(ForegroundActivityManager.isInForeground())
        // Coming back from home restores the foreground and reports
        // APP_ON_FOREGROUND_ACTIVITY_CHANGED.
        app.restart().resume()
        assertTrue(ForegroundActivityManager.isInForeground())
        assertEquals(listOf(APP_ON_FOREGROUND, APP_ON_FOREGROUND_ACTIVITY_STOPPED, APP_ON_BACKGROUND, APP_ON_FOREGROUND,
            APP_ON_FOREGROUND_ACTIVITY_CHANGED), events)
    }

    /**
     * A bare LifecycleOwner whose state each test sets directly.
     */
    private class Owner : LifecycleOwner {
        override val lifecycle = LifecycleRegistry(this)
    }

    @Test
    fun adIsStartedOnlyWhileItsLifecycleIsStartedOrResumed() {
        val ad = Any()
        val owner = Owner()
        // The observer ties the ad to this lifecycle. The ad counts as started only in STARTED or
        // RESUMED.
        val observer = AdLifecycleObserver(ad, owner.lifecycle)
        AdLifecycleRegistry.register(observer)
        assertFalse(AdLifecycleRegistry.isAdStarted(ad))
        owner.lifecycle.currentState = STARTED
        assertTrue(AdLifecycleRegistry.isAdStarted(ad))
        owner.lifecycle.currentState = RESUMED
        assertTrue(AdLifecycleRegistry.isAdStarted(ad))
        owner.lifecycle.currentState = CREATED
        assertFalse(AdLifecycleRegistry.isAdStarted(ad))
        owner.lifecycle.currentState = STARTED
        // Once unregistered, the ad reports not started even though its lifecycle is STARTED.
        AdLifecycleRegistry.unregister(observer)
        assertFalse(AdLifecycleRegistry.isAdStarted(ad))
    }

    /**
     * A data class, so twin equals ad. The registry still tells them apart.
     */
    private data class Ad(val id: Int)

    @Test
    fun registryMatchesAdsByIdentity() {
        val ad = Ad(1)
        val twin = Ad(1)
        val owners = listOf(Owner(), Owner()).onEach { it.lifecycle.currentState = STARTED }
        /**
         * Registers one observer for ad on each of the two started owners.
         */
        val observe = { owners.forEach { AdLifecycleRegistry.register(AdLifecycleObserver(ad, it.lifecycle)) } }
        observe()
        assertFalse(AdLifecycleRegistry.isAdStarted(twin))
        /**
         * Releasing the equal but different twin changes nothing. One release of ad still leaves
         * it started, and only the second clears it.
         */
        AdLifecycleRegistry.releaseObserversFor(twin)
        AdLifecycleRegistry.releaseObserversFor(ad)
        assertTrue(AdLifecycleRegistry.isAdStarted(ad))
        AdLifecycleRegistry.releaseObserversFor(ad)
        assertFalse(AdLifecycleRegistry.isAdStarted(ad))
        observe()
        /**
         * A single stopObserversFor(ad) clears both observers. Afterwards neither lifecycle keeps
         * an observer.
         */
        AdLifecycleRegistry.stopObserversFor(twin)
        assertTrue(AdLifecycleRegistry.isAdStarted(ad))
        AdLifecycleRegistry.stopObserversFor(ad)
        assertFalse(AdLifecycleRegistry.isAdStarted(ad))
        assertEquals(listOf(0, 0), owners.map { it.lifecycle.observerCount })
    }
}
