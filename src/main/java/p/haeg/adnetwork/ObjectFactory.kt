package p.haeg.adnetwork

import android.view.ViewGroup
import java.lang.reflect.Modifier
import java.util.Collections
import java.util.IdentityHashMap

enum class AdObjectType {
    FACEBOOK_INTERSTITIAL_OBJECT,
    GAM_BANNER_WEBVIEW
}

class CallbackWrapper<T>(private val callback: (T?) -> Unit) {
    fun onResult(result: T?) = callback(result)
}

/**
 * Finds an object of the asked class inside another one: md (dot-separated field names, or child
 * indexes in a view group) leads to where the search starts, which then goes through own fields
 * and child views. Classes of the platform and the language are not searched into.
 */
object ObjectFactory {
    private const val MAX_DEPTH = 5
    private val PLATFORM = Regex("(java|javax|jdk|sun|android|dalvik|kotlin|kotlinx)\\..*")

    @Suppress("UNUSED_PARAMETER")
    fun <T> create(type: AdObjectType, clazz: Class<T>, source: Any?, md: String?, callback: CallbackWrapper<T>? = null): T? {
        val found = try {
            val start = md?.split('.')?.fold(source) { o, name -> o?.let { step(it, name) } } ?: source
            find(start, clazz, MAX_DEPTH, Collections.newSetFromMap(IdentityHashMap()))
        } catch (e: Exception) {
            Logger.logException(e)
            null
        }
        callback?.onResult(found)
        return found
    }

    private fun step(o: Any, name: String): Any? {
        val index = name.toIntOrNull()
        if (o is ViewGroup && index != null) return o.getChildAt(index)
        return hierarchy(o.javaClass).firstNotNullOfOrNull { c -> c.declaredFields.find { it.name == name } }
            ?.apply { isAccessible = true }?.get(o)
    }

    private fun <T> find(o: Any?, clazz: Class<T>, depth: Int, seen: MutableSet<Any>): T? {
        if (o == null || !seen.add(o)) return null
        if (clazz.isInstance(o)) return clazz.cast(o)
        if (depth == 0) return null
        val views = if (o is ViewGroup) (0 until o.childCount).map { o.getChildAt(it) } else emptyList()
        return (views.asSequence() + fields(o)).firstNotNullOfOrNull { find(it, clazz, depth - 1, seen) }
    }

    private fun fields(o: Any): Sequence<Any?> = hierarchy(o.javaClass)
        .takeWhile { !PLATFORM.matches(it.name) }
        .flatMap { it.declaredFields.asSequence() }
        .filter { !Modifier.isStatic(it.modifiers) && !it.type.isPrimitive }
        .map { runCatching { it.isAccessible = true; it.get(o) }.getOrNull() }

    private fun hierarchy(c: Class<*>) = generateSequence<Class<*>>(c) { it.superclass }
}
