package com.yandex.div.core.view2

import kotlin.jvm.internal.Lambda
import x8.y0_2

internal class Div2ViewItemSequenceForTransition1(private val selectors: kotlin.collections.ArrayDeque<x8.zv>, private val resolver: com.yandex.div.json.expressions.ExpressionResolver) : Lambda<kotlin.Boolean>(1), kotlin.jvm.functions.Function1<x8.y0_2, kotlin.Boolean> {
  public override fun invoke(node: x8.y0_2): kotlin.Boolean {
    // Pushes when entering this node kind. Div2ViewItemSequenceForTransition2 pops on the same
    // kind, so the deque stays a stack.
    if (node is y0_2.o_2) {
      selectors.addLast((node as x8.y0_2.o_2).c().L.evaluate(resolver))
    }
    // Returns true for every node, including ones that push nothing.
    return true
  }
}
