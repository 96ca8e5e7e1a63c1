package core.utils.common

import android.app.Activity

/**
 * The activities that are alive, in the order they were created.
 */
class ActivityStackManager private constructor() {
    val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    companion object {
        private val instance = ActivityStackManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
