package com.yandex.div.core.view2

import com.yandex.div.core.view2.animations.allowsTransitionsOnDataChange
import kotlin.jvm.internal.Lambda

internal class Div2ViewItemSequenceForTransition3(private val selectors: kotlin.collections.ArrayDeque<x8.zv>) : Lambda<kotlin.Boolean>(1), kotlin.jvm.functions.Function1<com.yandex.div.internal.core.DivItemBuilderResult, kotlin.Boolean> {
  public override fun invoke(result: com.yandex.div.internal.core.DivItemBuilderResult): kotlin.Boolean {
    // A non-null but empty list still counts as the item's own setting and skips the selector
    // fallback.
    val transitions: kotlin.collections.List<x8.aw>? = result.div.b().l()
    val isTransitionsEnabled: kotlin.Boolean = if (transitions != null) {
      // An item's own list wins even when an enclosing selector would allow a different result.
      allowsTransitionsOnDataChange(transitions)
    } else {
      // Without own triggers, the innermost enclosing selector decides.
      selectors.lastOrNull()?.let { allowsTransitionsOnDataChange(it) } ?: false
    }
    return isTransitionsEnabled
  }
}
