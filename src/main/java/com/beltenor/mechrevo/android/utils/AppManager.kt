package com.beltenor.mechrevo.android.utils

import android.app.Activity
import java.util.Stack

/**
 * 管理已打开的Activity
 */
class AppManager private constructor() {
    private val activityStack = Stack<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activityStack.remove(activity)
    }

    fun finishActivity(cls: Class<*>) {
        activityStack.filter { it.javaClass == cls }.forEach {
            activityStack.remove(it)
            it.finish()
        }
    }

    fun finishAllActivity() {
        activityStack.toList().forEach { it.finish() }
        activityStack.clear()
    }

    companion object {
        private val manager: AppManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppManager() }

        fun get(): AppManager = manager

        fun getInstance(): AppManager? = manager
    }
}
