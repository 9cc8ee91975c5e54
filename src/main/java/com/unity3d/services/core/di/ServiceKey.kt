/*
 * Keys the registry by name plus class, so two keys are equal only when both match.
 */
package com.unity3d.services.core.di

import kotlin.reflect.KClass

data class ServiceKey(val named: String, val instanceClass: KClass<*>)
