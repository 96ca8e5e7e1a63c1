// Stands in for CameraX (androidx.camera.core.ImageCapture) and the camera device: a capture is a
// plain picture in one colour at the target resolution, written as PNG to the output file on the
// given executor, then reported with a null saved Uri as CameraX does for a file target.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.util.Size
import java.io.File
import java.util.concurrent.Executor

class ImageCapture private constructor(var flashMode: Int, var targetRotation: Int, private val resolution: Size) : UseCase() {

    fun takePicture(options: OutputFileOptions, executor: Executor, callback: OnImageSavedCallback) {
        executor.execute {
            val bitmap = Bitmap.createBitmap(resolution.width, resolution.height, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.GRAY)
            options.file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            callback.onImageSaved(OutputFileResults(null))
        }
    }

    class Metadata {
        var isReversedHorizontal = false
    }

    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun setMetadata(metadata: Metadata) = this
            fun build() = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    class Builder {
        private var flashMode = FLASH_MODE_OFF
        private var rotation = 0
        private var resolution = Size(1080, 1920)
        fun setCaptureMode(mode: Int) = this
        fun setFlashMode(mode: Int) = apply { flashMode = mode }
        fun setTargetRotation(rotation: Int) = apply { this.rotation = rotation }
        fun setTargetResolution(size: Size) = apply { resolution = size }
        fun build() = ImageCapture(flashMode, rotation, resolution)
    }

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
    }
}
