package lib.util.helper

import android.app.Activity
import core.utils.common.ActivityStackManager

/** Closes screens left behind a flow, among the living activities that ActivityStackManager keeps. */
class ActivityStack private constructor() {
    /** Finishes the running activities of the given activity's class (the picker behind the camera). */
    fun open(activity: Activity) {
        ActivityStackManager.getInstance().activities
            .filter { it.javaClass == activity.javaClass }.forEach { it.finish() }
    }

    companion object {
        private val instance = ActivityStack()

        fun getInstance() = instance
    }
}
