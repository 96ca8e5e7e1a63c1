package lib.core.utils

object AppUtils {
    /** The installed version name (the manifest's versionName). */
    @JvmStatic
    fun getVersionName(): String = core.util.common.AppUtils.versionName()
}
