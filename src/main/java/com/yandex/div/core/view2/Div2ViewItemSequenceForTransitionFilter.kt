/*
 * Decides whether a built item may animate on data change, using the selector deque that the enter
 * and leave lambdas push and pop during the same traversal.
 */
package com.yandex.div.core.view2

import com.yandex.div.core.view2.animations.allowsTransitionsOnDataChange
import com.yandex.div.internal.core.DivItemBuilderResult
import kotlin.jvm.internal.Lambda
import x8.aw
import x8.zv

internal class Div2ViewItemSequenceForTransitionFilter(private val selectors: ArrayDeque<zv>) : Lambda<Boolean>(1), (DivItemBuilderResult) -> Boolean {
  override fun invoke(result: DivItemBuilderResult): Boolean {
    val transitions: List<aw>? = result.div.b().l()
    // A present but empty list still takes this branch rather than falling back to the selector.
    return if (transitions != null) {
      allowsTransitionsOnDataChange(transitions)
    } else {
      // Without own triggers, the innermost enclosing selector decides.
      selectors.lastOrNull()?.let { allowsTransitionsOnDataChange(it) } ?: false
    }
  }
}
