package core.privacy.permission.state

import core.config.privacy.PrivacySettings

/** Granting or revoking the app's permission to work writes the consent flag. */
object AppPermissions {
    fun setPermissionGranted(granted: Boolean) = PrivacySettings.setAgreed(granted)
}
