// Stand-in for the renderer's transition rules: whether triggers or a selector allow animating a data change.
package com.yandex.div.core.view2.animations

import x8.aw
import x8.zv

fun allowsTransitionsOnDataChange(triggers: List<aw>) = aw.DATA_CHANGE in triggers

fun allowsTransitionsOnDataChange(selector: zv) = selector == zv.DATA_CHANGE || selector == zv.ANY
