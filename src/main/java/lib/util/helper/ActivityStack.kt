package lib.util.helper

import android.app.Activity
import core.utils.common.ActivityStackManager

/** Closes screens left behind a flow, among the living activities that ActivityStackManager keeps. */
class ActivityStack private constructor() {
    /** Finishes the running activities of the given activity's class (the picker behind the camera). */
    fun open(activity: Activity) {
        val field = ActivityStackManager::class.java.getDeclaredField("activities").apply { isAccessible = true }
        (field.get(ActivityStackManager.getInstance()) as List<*>)
            .filterIsInstance<Activity>().filter { it.javaClass == activity.javaClass }.forEach { it.finish() }
    }

    companion object {
        private val instance = ActivityStack()

        fun getInstance() = instance
    }
}
