package core.config.privacy

import core.utils.common.SpUtils

/** The one stored consent flag: set by agreeing, cleared by revoking. */
object PrivacySettings {
    private const val KEY = "privacy_consent"

    fun isAgreed(): Boolean = SpUtils.getBoolean(KEY)

    fun setAgreed(agreed: Boolean) {
        SpUtils.put(KEY, agreed)
    }
}
