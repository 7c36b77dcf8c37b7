/*
 * Declares a runtime-retained Dagger scope annotation for component-lifetime bindings.
 */
package com.dalbero.brush.base.injection

import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PerComponentScope
