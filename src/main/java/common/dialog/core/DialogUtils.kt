/*
 * Runs the given block through Gates.afterConsent for the activity.
 */
package common.dialog.core

import android.app.Activity
import app.common.util.Gates

object DialogUtils {
    fun showDialog(activity: Activity, block: () -> Unit) = Gates.afterConsent(activity, block)
}
