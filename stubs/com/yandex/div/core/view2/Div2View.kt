// Stand-ins for the renderer's view and its component: the view reads the histogram reporter lazily
// and walks new data for the items that animate on a data change.
package com.yandex.div.core.view2

import android.content.Context
import android.widget.FrameLayout
import com.yandex.div.histogram.reporter.HistogramReporter
import com.yandex.div.internal.core.DivItemBuilderResult
import com.yandex.div.json.expressions.ExpressionResolver
import x8.ea_2
import x8.y0_2
import x8.zv

interface Div2Component {
    val histogramReporter: HistogramReporter
}

class Div2View(context: Context, val div2Component: Div2Component) : FrameLayout(context) {
    val histogramReporter: HistogramReporter by lazy(Div2ViewHistogramReporterProvider(this)::invoke)

    internal fun itemsForTransition(data: ea_2, resolver: ExpressionResolver): List<DivItemBuilderResult> {
        val selectors = ArrayDeque<zv>()
        val enter = Div2ViewItemSequenceForTransitionEnter(selectors, resolver)
        val leave = Div2ViewItemSequenceForTransitionLeave(selectors)
        val accept = Div2ViewItemSequenceForTransitionFilter(selectors)
        val items = ArrayList<DivItemBuilderResult>()
        fun walk(div: y0_2) {
            DivItemBuilderResult(div).let { if (accept(it)) items += it }
            if (enter(div)) (div as? y0_2.o_2)?.c()?.items?.forEach(::walk)
            leave(div)
        }
        walk(data.div)
        return items
    }
}
