package core.helper.kit

import android.app.Activity
import android.view.ViewGroup
import app.common.util.Gates

object DialogUtils {
    private const val REQUEST_CODE = 1024

    fun runIfPermitted(activity: Activity, block: () -> Unit) = Gates.afterConsent(activity, block)

    fun cameraPermission() = Gates.CAMERA

    fun photoPermission() = Gates.STORAGE

    fun pickImages(activity: Activity, permissions: Array<String>, type: Int, block: () -> Unit) =
        Gates.withPermissions(activity, permissions, type, REQUEST_CODE, block)

    fun cameraRequestCode() = REQUEST_CODE

    fun onPhotoResult(block: () -> Unit) = Gates.onSettingsResult(block)

    // An ad network would fill the container here; none is rebuilt, so it stays empty.
    fun showAd(activity: Activity, container: ViewGroup) {}
}
