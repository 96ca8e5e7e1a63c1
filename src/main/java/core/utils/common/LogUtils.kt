/*
 * Writes a debug-level message to Logcat under the given tag.
 */
package core.utils.common

import android.util.Log

object LogUtils {
    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }
}
