package core.util.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import core.util.common.BitmapSaver
import java.io.File

object ImageUtils {
    /** The photo at [path] as the file that UploadTask compresses. */
    fun toPart(path: String?): File = File(path ?: "")

    /** The bytes of the file at [path]. */
    fun readBytes(path: String?): ByteArray = File(path ?: "").readBytes()

    fun toBitmap(bytes: ByteArray): Bitmap? = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /** Writes [bitmap] as a PNG into the app's pictures folder and returns the file's path. */
    fun saveBitmapFile(bitmap: Bitmap?, context: Context): String = BitmapSaver.save(bitmap, context)
}
