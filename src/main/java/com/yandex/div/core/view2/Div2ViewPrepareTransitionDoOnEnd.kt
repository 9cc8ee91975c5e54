/*
 * Reports the new data to the listener once the transition ends, then detaches itself from the
 * transition it was built with, so later runs of that transition do not report again.
 */
package com.yandex.div.core.view2

import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import com.yandex.div.core.DivDataChangeListener
import x8.ea_2

class Div2ViewPrepareTransitionDoOnEnd(private val transition: Transition, private val dataChangeListener: DivDataChangeListener, private val view: Div2View, private val newData: ea_2) : TransitionListenerAdapter() {
  override fun onTransitionEnd(transition: Transition) {
    dataChangeListener.afterAnimatedDataChange(view, newData)
    this.transition.removeListener(this)
  }
}
