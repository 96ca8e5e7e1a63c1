package lib.util.helper

import core.util.common.SpUtils

/** Camera settings kept in the app's one preferences file. */
class CameraPrefs private constructor() {
    fun get(key: String, default: Boolean) = SpUtils.getInstance().getBoolean(key, default)

    companion object {
        private val instance = CameraPrefs()

        fun getInstance() = instance
    }
}
