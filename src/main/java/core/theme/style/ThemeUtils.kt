package core.theme.style

object ThemeUtils {
    /** The activities' theme, without an action bar. */
    @JvmStatic
    fun getThemeId(): Int = 2131820552
}
