package com.yandex.div.core.view2

import kotlin.jvm.internal.Lambda

internal class Div2ViewHistogramReporter2_1(private val view: com.yandex.div.core.view2.Div2View) : Lambda<com.yandex.div.histogram.reporter.HistogramReporter>(0), kotlin.jvm.functions.Function0<com.yandex.div.histogram.reporter.HistogramReporter> {
  public final override operator fun invoke(): com.yandex.div.histogram.reporter.HistogramReporter {
    // Reads the reporter from div2Component on every invoke rather than capturing it once.
    return view.div2Component.histogramReporter
  }
}
