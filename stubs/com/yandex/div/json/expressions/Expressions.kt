// Stand-ins for the renderer's expressions: an expression names a variable whose value the resolver holds.
package com.yandex.div.json.expressions

class ExpressionResolver(private val variables: Map<String, Any>) {
    @Suppress("UNCHECKED_CAST")
    fun <T> get(name: String): T = variables.getValue(name) as T
}

class Expression<T>(private val variable: String) {
    fun evaluate(resolver: ExpressionResolver): T = resolver.get(variable)
}
