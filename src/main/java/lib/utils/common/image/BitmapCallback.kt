package lib.utils.common.image

import android.graphics.Bitmap

/** Receives a bitmap that UiUtils made; overriders call super. */
open class BitmapCallback {
    open fun onResult(result: Bitmap?) {}
}
