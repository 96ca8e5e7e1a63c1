// Stands in for CameraX (androidx.camera.core.ImageCaptureException).
package androidx.camera.core

class ImageCaptureException(message: String) : Exception(message)
