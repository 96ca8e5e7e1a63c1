package lib.util.helper

import android.content.Context
import android.net.Uri
import android.os.Environment
import java.io.File

object FileUtils {
    /** The shared external storage root; the camera saves under a folder named after the app. */
    fun rootDir(): File = Environment.getExternalStorageDirectory()

    /** The file path behind the file Uri that a capture to a file reports. */
    fun getPath(context: Context, uri: Uri?): String = uri?.path.orEmpty()
}
