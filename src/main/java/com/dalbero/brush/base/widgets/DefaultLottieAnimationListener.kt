/*
 * Implements every Animator.AnimatorListener callback as an empty method, so subclasses override
 * only the callbacks they need.
 */
package com.dalbero.brush.base.widgets

import android.animation.Animator

open class DefaultLottieAnimationListener : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {

    }

    override fun onAnimationCancel(animation: Animator?) {

    }

    override fun onAnimationStart(animation: Animator?) {

    }

}
