package com.yandex.div.core.view2

class Div2ViewPrepareTransitionDoOnEnd1(private val transition: androidx.transition.Transition, private val dataChangeListener: com.yandex.div.core.DivDataChangeListener, private val view: com.yandex.div.core.view2.Div2View, private val newData: x8.ea_2) : androidx.transition.TransitionListenerAdapter() {
  public override fun onTransitionEnd(transition: androidx.transition.Transition) {
    dataChangeListener.afterAnimatedDataChange(view, newData)
    // The listener removes itself after the first end, so later runs of this transition don't
    // notify again.
    this.transition.removeListener(this)
  }
}
