// Stands in for CameraX (androidx.camera.core.Preview); the stand-in camera shows no frames.
package androidx.camera.core

import android.util.Size

class Preview private constructor() : UseCase() {
    /** Nothing is drawn on the provider: the stand-in camera has no frames. */
    fun setSurfaceProvider(provider: SurfaceProvider?) {}

    interface SurfaceProvider

    class Builder {
        fun setTargetRotation(rotation: Int) = this
        fun setTargetResolution(size: Size) = this
        fun build() = Preview()
    }
}
