// Stands in for CameraX (androidx.camera.core.ImageAnalysis); the stand-in camera sends no frames
// to the analyzer.
package androidx.camera.core

import android.util.Size
import java.util.concurrent.Executor

class ImageAnalysis private constructor() : UseCase() {
    fun setAnalyzer(executor: Executor, analyzer: Analyzer) {}

    fun interface Analyzer {
        fun analyze(image: ImageProxy)
    }

    class Builder {
        fun setTargetResolution(size: Size) = this
        fun setTargetRotation(rotation: Int) = this
        fun build() = ImageAnalysis()
    }
}

interface ImageProxy : AutoCloseable {
    val imageInfo: ImageInfo
}

interface ImageInfo {
    val rotationDegrees: Int
}
