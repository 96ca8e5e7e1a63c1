package core.util.common

import android.content.Context
import android.content.SharedPreferences
import com.app.core.MainApplication

/**
 * The app's one preferences file. The SpUtils of every other package reads and writes it through
 * this object, so a key written by one is read by all. Missing booleans read false, strings "".
 */
object SpUtils {
    private const val FILE = "app_prefs"

    fun getInstance(): SharedPreferences =
        MainApplication.CONTEXT.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun getBoolean(key: String) = getInstance().getBoolean(key, false)

    fun getString(key: String): String = getInstance().getString(key, "") ?: ""

    /** Stores by the value's type; a null string removes the key. */
    fun put(key: String, value: Any?) {
        val editor = getInstance().edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            else -> editor.putString(key, value?.toString())
        }
        editor.apply()
    }
}
