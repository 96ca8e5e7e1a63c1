package common.util.ui.display

import android.content.Context

object DensityUtil {
    /** Density-independent pixels to whole pixels, rounded. */
    @JvmStatic
    fun dp2px(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
