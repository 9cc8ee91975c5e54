// Stand-ins for the renderer's div model: data (ea_2), divs (y0_2, containers o_2), transition selector (zv), trigger (aw).
package x8

import com.yandex.div.json.expressions.Expression

enum class zv { NONE, DATA_CHANGE, STATE_CHANGE, ANY }

enum class aw { DATA_CHANGE, STATE_CHANGE, VISIBILITY_CHANGE }

class ea_2(val div: y0_2)

open class Base(private val transitionTriggers: List<aw>?) {
    fun l() = transitionTriggers
}

class Container(transitionTriggers: List<aw>?, val L: Expression<zv>, val items: List<y0_2>) : Base(transitionTriggers)

sealed class y0_2(private val value: Base) {
    fun b() = value

    class o_2(private val value: Container) : y0_2(value) {
        fun c() = value
    }

    class Item(value: Base) : y0_2(value)
}
