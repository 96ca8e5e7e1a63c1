package media.upload.task

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

interface UploadListener {
    fun onStart()
    fun onSuccess(localFile: File?)
    fun onError(e: Throwable?)
}

/**
 * Compresses a photo into a JPEG file in the cache folder on a background thread, trying up to
 * [maxRetry] times. The listener is called on that thread.
 */
class UploadTask private constructor(private val context: Context, private val source: File) {
    var maxRetry = 1

    fun execute(listener: UploadListener) {
        Thread {
            listener.onStart()
            var error: Throwable? = null
            repeat(maxOf(maxRetry, 1)) {
                try {
                    val bitmap: Bitmap = BitmapFactory.decodeFile(source.path)
                        ?: throw IllegalArgumentException("Cannot decode ${source.path}")
                    val out = File(context.cacheDir, "upload_${System.currentTimeMillis()}.jpg")
                    out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                    listener.onSuccess(out)
                    return@Thread
                } catch (e: Exception) {
                    error = e
                }
            }
            listener.onError(error)
        }.start()
    }

    companion object {
        fun create(context: Context, source: File): UploadTask = UploadTask(context, source)
    }
}
