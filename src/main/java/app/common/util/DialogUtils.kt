package app.common.util

import android.app.Activity
import android.view.View
import android.view.ViewGroup

object DialogUtils {
    // An ad network would fill the dialog's container here; none is rebuilt, so it stays empty.
    fun fillContainer(activity: Activity, container: ViewGroup) {}

    fun setOnClick(view: View, block: () -> Unit) = view.setOnClickListener { block() }
}
