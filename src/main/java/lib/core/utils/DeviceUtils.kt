package lib.core.utils

import android.provider.Settings
import com.app.core.MainApplication

object DeviceUtils {
    /** The device's ANDROID_ID, or "" where the device has none. */
    @JvmStatic
    fun getDeviceId(): String =
        Settings.Secure.getString(MainApplication.CONTEXT.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
