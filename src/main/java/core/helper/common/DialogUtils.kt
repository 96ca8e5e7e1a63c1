package core.helper.common

import android.app.Activity
import android.view.ViewGroup
import app.common.util.Gates
import core.utils.common.SpUtils

object DialogUtils {
    fun checkAgreement(activity: Activity, block: () -> Unit) = Gates.afterConsent(activity, block)

    fun isLoggedIn() = SpUtils.getBoolean("is_login")

    /** "13812345678" shows as "138****5678". */
    fun maskPhone(phone: String?) = phone.orEmpty().replace(Regex("^(\\d{3})\\d{4}(\\d{4})$"), "$1****$2")

    // An ad network would fill the banner here; none is rebuilt, so the container stays empty.
    fun loadBanner(activity: Activity, container: ViewGroup) {}
}
