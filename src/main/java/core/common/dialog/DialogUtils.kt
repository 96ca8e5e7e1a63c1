/*
 * Both methods run the given block through Gates.afterConsent for the activity, differing only in
 * name.
 */
package core.common.dialog

import android.app.Activity
import app.common.util.Gates

object DialogUtils {
    fun confirmSave(activity: Activity, block: () -> Unit) = Gates.afterConsent(activity, block)

    fun confirmSelect(activity: Activity, block: () -> Unit) = Gates.afterConsent(activity, block)
}
