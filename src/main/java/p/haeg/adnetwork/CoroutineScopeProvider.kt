/*
 * Hands out the single supervisor scope that ScopeProvider keeps.
 */
package p.haeg.adnetwork

import kotlinx.coroutines.CoroutineScope
import sdk.core.adnetwork.ScopeProvider

object CoroutineScopeProvider {
    fun getScope(): CoroutineScope = ScopeProvider.scope()
}
