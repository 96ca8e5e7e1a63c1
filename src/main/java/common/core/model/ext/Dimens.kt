package common.core.model.ext

import com.app.core.MainApplication
import common.util.ui.display.DensityUtil

/** This many dp in pixels on the app's display. */
fun Float.dp(): Int = DensityUtil.dp2px(MainApplication.CONTEXT, this)
