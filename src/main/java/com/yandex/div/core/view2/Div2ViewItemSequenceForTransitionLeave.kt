package com.yandex.div.core.view2

import kotlin.jvm.internal.Lambda
import x8.y0_2

internal class Div2ViewItemSequenceForTransition2(private val selectors: kotlin.collections.ArrayDeque<x8.zv>) : Lambda<kotlin.Unit>(1), kotlin.jvm.functions.Function1<x8.y0_2, kotlin.Unit> {
  public override fun invoke(node: x8.y0_2) {
    // removeLast throws on an empty deque, so every call must follow a matching push.
    if (node is y0_2.o_2) {
      selectors.removeLast()
    }
  }
}
