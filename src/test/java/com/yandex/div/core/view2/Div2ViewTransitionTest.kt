/*
 * Tests the renderer's view in two ways: its histogram reporter is fetched from the component on
 * first use only, and its walk over new data keeps the divs that animate on a data change, with
 * each container's selector resolved through a fixed map. A fade transition's run path is also
 * driven by hand, to count how often the data change listener hears the end.
 */
package com.yandex.div.core.view2

import androidx.transition.Fade
import com.yandex.div.core.DivDataChangeListener
import com.yandex.div.histogram.reporter.HistogramReporter
import com.yandex.div.json.expressions.Expression
import com.yandex.div.json.expressions.ExpressionResolver
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import x8.*

@RunWith(RobolectricTestRunner::class)
class Div2ViewTransitionTest {
    private val reporter = HistogramReporter()
    private var reads = 0
    private val view = Div2View(RuntimeEnvironment.getApplication(), object : Div2Component {
        override val histogramReporter get() = reporter.also { reads++ }
    })
    private val resolver = ExpressionResolver(mapOf("data" to zv.DATA_CHANGE, "none" to zv.NONE))
    private fun item(vararg t: aw) = y0_2.Item(Base(t.toList()))
    private fun plain() = y0_2.Item(Base(null))
    private fun box(selector: String, vararg items: y0_2) = y0_2.o_2(Container(null, Expression(selector), items.toList()))
    private fun animated(root: y0_2) = view.itemsForTransition(ea_2(root), resolver).map { it.div }

    @Test fun histogramReporterIsReadLazily() {
        assertEquals(0, reads)
        assertSame(reporter, view.histogramReporter)
        assertSame(reporter, view.histogramReporter)
        assertEquals(1, reads)
    }

    @Test fun itemsForTransition() {
        val own = item(aw.DATA_CHANGE)
        val inherited = plain()
        // The root has no enclosing selector and is dropped; under "data", the STATE_CHANGE-only
        // item is dropped and the plain item, having null triggers, inherits DATA_CHANGE.
        assertEquals(listOf(own, inherited), animated(box("data", own, item(aw.STATE_CHANGE), inherited)))
    }

    @Test fun selectorStackAndOwnEmptyTriggers() {
        val deep = box("none", plain())
        val after = plain()
        // Trace: both outer boxes fall under an empty or NONE selector; deep is judged by its
        // parent's DATA_CHANGE and kept, while its child falls under deep's NONE; item() has empty
        // but non-null triggers and is dropped; after is kept because leaving deep restores
        // DATA_CHANGE.
        assertEquals(listOf(deep, after), animated(box("none", box("data", deep, item(), after), plain())))
    }

    // TransitionManager needs the R classes an Android build generates for the AARs, so the transition's own run path is driven.
    @Test fun notifiesOnceWhenTransitionEnds() {
        val data = ea_2(plain())
        val heard = mutableListOf<Any>()
        val fade = object : Fade() { fun run() = runAnimators() }
        fade.addListener(Div2ViewPrepareTransitionDoOnEnd(fade, object : DivDataChangeListener {
            override fun afterAnimatedDataChange(divView: Div2View, data: ea_2) { heard += divView to data }
        }, view, data))
        // A second run must not bring a second notification.
        fade.run()
        fade.run()
        assertEquals(listOf(view to data), heard)
    }
}
