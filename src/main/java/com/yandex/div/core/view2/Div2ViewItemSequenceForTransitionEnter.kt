package com.yandex.div.core.view2

import com.yandex.div.json.expressions.ExpressionResolver
import kotlin.jvm.internal.Lambda
import x8.y0_2
import x8.zv

internal class Div2ViewItemSequenceForTransitionEnter(private val selectors: ArrayDeque<zv>, private val resolver: ExpressionResolver) : Lambda<Boolean>(1), (y0_2) -> Boolean {
  override fun invoke(node: y0_2): Boolean {
    // Pushes when entering this node kind. Div2ViewItemSequenceForTransitionLeave pops on the same
    // kind, so the deque stays a stack.
    if (node is y0_2.o_2) {
      selectors.addLast(node.c().L.evaluate(resolver))
    }
    // Returns true for every node, including ones that push nothing.
    return true
  }
}
