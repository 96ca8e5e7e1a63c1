package shared.guard.core

import android.app.Activity
import app.common.util.Gates

object ActionGuard {
    fun check(activity: Activity, block: () -> Unit) = Gates.afterConsent(activity, block)

    fun checkCamera(activity: Activity, block: () -> Unit) = Gates.withPermissions(activity, Gates.CAMERA, 1, block)
}
