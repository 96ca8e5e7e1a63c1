package core.util.common

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import java.io.File

object BitmapSaver {
    /** Writes bitmap as a PNG to a new file in the app's pictures folder and returns its path. */
    fun save(bitmap: Bitmap?, context: Context): String {
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        dir.mkdirs()
        // A fresh name per call: the nine tiles of one crop are saved within the same millisecond.
        val file = File.createTempFile("IMG_", ".png", dir)
        file.outputStream().use { bitmap!!.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }
}
