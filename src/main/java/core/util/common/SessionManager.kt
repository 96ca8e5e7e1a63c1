package core.util.common

import android.webkit.CookieManager

/** The browsing session of the app's web pages: their cookies. */
class SessionManager private constructor() {
    fun clear() {
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    companion object {
        private val instance = SessionManager()

        @JvmStatic
        fun get() = instance
    }
}
