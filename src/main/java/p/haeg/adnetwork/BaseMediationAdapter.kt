package p.haeg.adnetwork

class MediationParams

/**
 * T is the type of the mediator's ad objects.
 */
abstract class BaseMediationAdapter<T>(val mediationParams: MediationParams)
