package core.util.helper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Environment
import java.io.File

object ImageUtils {
    /** The photo at [path] as the file that UploadTask compresses. */
    fun toPart(path: String?): File = File(path ?: "")

    /** The bytes of the file at [path]. */
    fun toFile(path: String?): ByteArray = File(path ?: "").readBytes()

    fun toBitmap(bytes: ByteArray?): Bitmap? = bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }

    /** Writes [bitmap] as a PNG into the app's pictures folder and returns the file's path. */
    fun saveBitmapFile(bitmap: Bitmap?, context: Context): String {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        dir.mkdirs()
        val file = File(dir, "${System.currentTimeMillis()}.png")
        file.outputStream().use { bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }
}
