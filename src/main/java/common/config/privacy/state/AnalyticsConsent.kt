package common.config.privacy.state

import core.config.privacy.PrivacySettings

/** Analytics may start once the user has agreed to the privacy policy. */
object AnalyticsConsent {
    fun isGranted() = PrivacySettings.isAgreed()
}
