// Stand-in for the renderer's histogram reporter, only handed out by the view.
package com.yandex.div.histogram.reporter

class HistogramReporter
