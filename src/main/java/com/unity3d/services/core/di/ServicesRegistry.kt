/*
 * Maps keys to suppliers: register wraps a fixed value in a lambda that returns it, while a
 * factory runs again on every resolve.
 */
package com.unity3d.services.core.di

class ServicesRegistry {
    private val services = HashMap<ServiceKey, () -> Any>()

    fun register(key: ServiceKey, value: Any) {
        services[key] = { value }
    }

    fun registerFactory(key: ServiceKey, factory: () -> Any) {
        services[key] = factory
    }

    /**
     * Unknown keys throw IllegalStateException, and a factory's result is never cached.
     */
    fun resolveService(key: ServiceKey): Any =
        (services[key] ?: throw IllegalStateException("No service registered for ${key.named}: ${key.instanceClass.java.name}")).invoke()
}
