package core.theme.style

import com.lf.camera.peachair.R

object ThemeUtils {
    /** The activities' theme, without an action bar. */
    @JvmStatic
    fun getThemeId(): Int = R.style.AppTheme
}
