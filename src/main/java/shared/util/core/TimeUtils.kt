/*
 * Builds a new formatter on every call, using the device's default locale.
 */
package shared.util.core

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeUtils {
    /** Today's date, e.g. 2024-05-01. */
    fun currentTime(): String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
}
