package core.helper.kit

import android.app.Activity
import android.view.ViewGroup
import app.common.util.Gates

object DialogUtils {
    fun runIfPermitted(activity: Activity, block: () -> Unit) = Gates.afterConsent(activity, block)

    fun cameraPermission() = Gates.CAMERA

    fun photoPermission() = Gates.STORAGE

    fun pickImages(activity: Activity, permissions: Array<String>, type: Int, block: () -> Unit) =
        Gates.withPermissions(activity, permissions, type, block)

    fun cameraRequestCode() = Gates.SETTINGS_REQUEST_CODE

    fun onPhotoResult(block: () -> Unit) = Gates.onSettingsResult(block)

    // An ad network would fill the container here; none is rebuilt, so it stays empty.
    fun showAd(activity: Activity, container: ViewGroup) {}
}
