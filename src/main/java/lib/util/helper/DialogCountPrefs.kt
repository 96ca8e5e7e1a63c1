package lib.util.helper

import core.util.common.SpUtils

/** Counters of shown dialogs kept in the app's one preferences file. */
class DialogCountPrefs private constructor() {
    fun get(key: String, default: Int): Int = SpUtils.getInstance().getInt(key, default)

    fun set(key: String, value: Int) {
        SpUtils.getInstance().edit().putInt(key, value).apply()
    }

    companion object {
        private val instance = DialogCountPrefs()

        fun getInstance() = instance
    }
}
