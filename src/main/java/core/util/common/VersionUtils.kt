package core.util.common

object VersionUtils {
    /**
     * True when [remote] is newer than [installed]: dotted numbers compared part by part, a missing
     * or non-numeric part counting as 0 ("1.2" equals "1.2.0", "1.10" is newer than "1.9").
     */
    @JvmStatic
    fun isNewerVersion(installed: String, remote: String): Boolean {
        val a = installed.split(".")
        val b = remote.split(".")
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val y = b.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            if (x != y) return y > x
        }
        return false
    }
}
