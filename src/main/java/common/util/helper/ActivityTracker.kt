/*
 * One shared instance holds the current activity, which setCurrentActivity replaces;
 * removeActivity clears it only if it is that same object, so an older page's destroy keeps a
 * newer one.
 */
package common.util.helper

import android.app.Activity

/**
 * The activity last resumed, until it is destroyed.
 */
class ActivityTracker private constructor() {
    var current: Activity? = null
        private set

    fun setCurrentActivity(activity: Activity) {
        current = activity
    }

    fun removeActivity(activity: Activity) {
        if (current === activity) current = null
    }

    companion object {
        private val instance = ActivityTracker()

        @JvmStatic
        fun getInstance() = instance
    }
}
