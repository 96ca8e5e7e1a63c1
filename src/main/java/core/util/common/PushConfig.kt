package core.util.common

/** Push switches, each stored under its own key. */
class PushConfig private constructor() {
    fun setEnabled(key: String, enabled: Boolean) {
        SpUtils.put(key, enabled)
    }

    companion object {
        private val instance = PushConfig()

        @JvmStatic
        fun get() = instance
    }
}
