/*
 * Supplies the histogram reporter on demand: each call reads it from the view's div2Component
 * rather than keeping a copy.
 */
package com.yandex.div.core.view2

import com.yandex.div.histogram.reporter.HistogramReporter
import kotlin.jvm.internal.Lambda

internal class Div2ViewHistogramReporterProvider(private val view: Div2View) : Lambda<HistogramReporter>(0), () -> HistogramReporter {
  override fun invoke(): HistogramReporter {
    return view.div2Component.histogramReporter
  }
}
