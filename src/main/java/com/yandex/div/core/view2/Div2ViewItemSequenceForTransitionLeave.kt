/*
 * Pops the selector pushed on entering the same node kind, keeping the shared deque a stack.
 */
package com.yandex.div.core.view2

import kotlin.jvm.internal.Lambda
import x8.y0_2
import x8.zv

internal class Div2ViewItemSequenceForTransitionLeave(private val selectors: ArrayDeque<zv>) : Lambda<Unit>(1), (y0_2) -> Unit {
  override fun invoke(node: y0_2) {
    if (node is y0_2.o_2) {
      selectors.removeLast()
    }
  }
}
