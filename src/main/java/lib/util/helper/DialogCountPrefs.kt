package lib.util.helper

import common.util.core.AppSettings

/** Counters of shown dialogs kept in the app's one preferences file. */
class DialogCountPrefs private constructor() {
    fun get(key: String, default: Int): Int = AppSettings.getInstance().get(key, default)

    fun set(key: String, value: Int) = AppSettings.getInstance().put(key, value)

    companion object {
        private val instance = DialogCountPrefs()

        fun getInstance() = instance
    }
}
