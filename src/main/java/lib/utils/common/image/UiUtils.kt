package lib.utils.common.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import java.io.IOException

object UiUtils {
    /**
     * Stacks the pictures top to bottom, in list order, each scaled to the narrowest one's width
     * keeping its ratio, and hands the one picture to callback on the calling thread. A picture
     * that does not decode throws IOException; running out of memory throws too.
     */
    fun combineImages(context: Context, uris: List<Uri>, callback: BitmapCallback) {
        val bitmaps = uris.map { uri ->
            context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                ?: throw IOException("cannot decode $uri")
        }
        val width = bitmaps.minOf { it.width }
        val heights = bitmaps.map { it.height * width / it.width }
        val result = Bitmap.createBitmap(width, heights.sum(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        var top = 0
        bitmaps.forEachIndexed { i, bitmap ->
            canvas.drawBitmap(bitmap, null, Rect(0, top, width, top + heights[i]), null)
            top += heights[i]
            bitmap.recycle()
        }
        callback.onResult(result)
    }
}
