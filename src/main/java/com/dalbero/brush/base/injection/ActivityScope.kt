package com.dalbero.brush.base.injection

import javax.inject.Scope

/**
 * Activity依赖注入辅助类
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ActivityScope
