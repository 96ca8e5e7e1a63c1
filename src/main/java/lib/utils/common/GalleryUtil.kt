package lib.utils.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

object GalleryUtil {
    /** Asks the media scanner to index file, so it shows up in the gallery. */
    fun notifyGallery(context: Context, file: File) {
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
    }
}
