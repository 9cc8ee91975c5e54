/*
 * Binds the generic mediation adapter base to an ad object of type Any?.
 */
package p.haeg.adnetwork

internal class MediationAdapter(
    mediationParams: MediationParams
) : BaseMediationAdapter<Any?>(mediationParams)
