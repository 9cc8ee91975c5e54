package sdk.core.adnetwork

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The engine's one coroutine scope; a failed child does not cancel it.
 */
object ScopeProvider {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    fun scope(): CoroutineScope = scope
}
