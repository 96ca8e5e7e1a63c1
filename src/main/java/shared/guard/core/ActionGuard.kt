/*
 * Sends guarded actions through Gates: plain ones wait on consent, camera ones on the camera
 * permission.
 */
package shared.guard.core

import android.app.Activity
import app.common.util.Gates

object ActionGuard {
    /**
     * Differs from the 1025 that DialogUtils passes to the same Gates.withPermissions.
     */
    private const val REQUEST_CODE = 1030

    fun check(activity: Activity, block: () -> Unit) = Gates.afterConsent(activity, block)

    fun checkCamera(activity: Activity, block: () -> Unit) = Gates.withPermissions(activity, Gates.CAMERA, 1, REQUEST_CODE, block)
}
