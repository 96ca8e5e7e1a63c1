package lib.util.helper

import android.graphics.Bitmap

object ImageUtils {
    /** The clockwise rotation that the photo's EXIF orientation asks for. */
    fun getRotation(path: String): Int = common.util.core.ImageUtils.getRotationDegree(path)

    fun rotate(bitmap: Bitmap, degree: Int): Bitmap = common.util.core.ImageUtils.rotateBitmap(bitmap, degree)
}
