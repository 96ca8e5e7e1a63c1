package app.common.util

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import app.dialog.CameraPermissionDialog
import app.dialog.PermissionTipDialog
import core.config.privacy.PrivacySettings
import core.dialog.privacy.agreement.PrivacyDialogHelper

/**
 * The consent gate and the permission helper that every package's DialogUtils and ActionGuard
 * delegate to.
 */
object Gates {
    val CAMERA = arrayOf(Manifest.permission.CAMERA)
    val STORAGE = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    // The last request that had to send the user to the settings page, checked again on return.
    private var pendingActivity: Activity? = null
    private var pendingPermissions = CAMERA
    private var pendingType = 1

    /** Runs block at once with consent; otherwise after the user agrees in the privacy dialog. */
    fun afterConsent(activity: Activity, block: () -> Unit) {
        if (PrivacySettings.isAgreed()) return block()
        PrivacyDialogHelper.show(activity, object : PrivacyDialogHelper.OnAgreementListener {
            override fun onAgree() {
                PrivacySettings.setAgreed(true)
                block()
            }

            override fun onDisagree() {}
        })
    }

    /**
     * Runs block when every permission is granted. Otherwise the tip for type (1 camera, 2 storage)
     * explains, and its button opens the app's settings page for requestCode, each helper's own, so
     * that only the screen that checks that helper's code handles the return.
     */
    fun withPermissions(activity: Activity, permissions: Array<String>, type: Int, requestCode: Int, block: () -> Unit) {
        if (granted(activity, permissions)) return block()
        pendingActivity = activity
        pendingPermissions = permissions
        pendingType = type
        val tip = PermissionTipDialog(activity, type)
        tip.setSettingListener(object : PermissionTipDialog.PermissionTipListener {
            override fun onSetting() {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
                activity.startActivityForResult(intent, requestCode)
            }
        })
        tip.show()
    }

    /** On return from the settings page: block if the pending permissions are granted now, else the settings dialog. */
    fun onSettingsResult(block: () -> Unit) {
        val activity = pendingActivity ?: return
        pendingActivity = null
        if (granted(activity, pendingPermissions)) block() else CameraPermissionDialog(activity, pendingType).show()
    }

    private fun granted(activity: Activity, permissions: Array<String>) =
        permissions.all { ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED }
}
