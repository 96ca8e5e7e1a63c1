package common.util.core

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File

object FileUtils {
    /** The shared external storage root; the camera saves under a folder named after the app. */
    fun getExternalDir(): File = Environment.getExternalStorageDirectory()

    /** The file path behind a file:// Uri, or the MediaStore path behind a content:// Uri. */
    fun getRealPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (uri.scheme != "content") return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }
}
