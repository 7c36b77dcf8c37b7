package com.dalbero.brush.base.common

import android.app.Activity
import java.util.Stack

/**
 * Activity 栈管理: every open screen registers here, so all of them can be closed at once.
 */
class AppManager private constructor() {

    private val activityStack: Stack<Activity> = Stack()

    companion object {
        val instance: AppManager by lazy { AppManager() }
    }

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * Finishes the activity and takes it off the stack.
     */
    fun finishActivity(activity: Activity) {
        activity.finish()
        activityStack.remove(activity)
    }

    fun finishAllActivity() {
        for (activity in activityStack) {
            activity.finish()
        }
        activityStack.clear()
    }
}
