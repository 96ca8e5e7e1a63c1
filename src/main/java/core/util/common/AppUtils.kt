package core.util.common

import com.app.core.MainApplication

object AppUtils {
    /** The installed version name (the manifest's versionName), e.g. "1.2.0". */
    @JvmStatic
    fun versionName(): String {
        val context = MainApplication.CONTEXT
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
