/*
 * Dagger module that supplies the LifecycleProvider given at construction; the binding carries no
 * scope annotation.
 */
package com.dalbero.brush.base.injection.module

import com.trello.rxlifecycle3.LifecycleProvider
import dagger.Module
import dagger.Provides

/**
 * LifecycleProvider Module
 */
@Module
class LifecycleProviderModule(private val lifecycleProvider: LifecycleProvider<*>) {

    @Provides
    fun provideLifecycleProvider() = lifecycleProvider
}
