/*
 * Forwards to AgreementLauncher.open; type is 0 when a caller leaves it out.
 */
package shared.kitchen.core.web

import android.app.Activity
import core.web.agreement.page.AgreementLauncher

object WebHelper {
    fun openUrl(activity: Activity, value: String, title: String, type: Int = 0) =
        AgreementLauncher.open(activity, value, title, type)
}
