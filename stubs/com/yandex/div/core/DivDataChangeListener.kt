// Stand-in for the renderer's data change listener.
package com.yandex.div.core

import com.yandex.div.core.view2.Div2View
import x8.ea_2

interface DivDataChangeListener {
    fun afterAnimatedDataChange(divView: Div2View, data: ea_2)
}
