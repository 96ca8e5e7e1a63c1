package core.web.agreement.page

import android.app.Activity
import android.content.Intent
import core.utils.common.SpUtils

/** Opens the web page: type 1 means value is the URL, otherwise value is the storage key of the URL. */
object AgreementLauncher {
    fun open(activity: Activity, value: String, title: String, type: Int = 0) {
        val url = if (type == 1) value else SpUtils.getString(value)
        activity.startActivity(
            Intent(activity, WebPageActivity::class.java)
                .putExtra(WebPageActivity.EXTRA_URL, url)
                .putExtra(WebPageActivity.EXTRA_TITLE, title)
        )
    }
}
