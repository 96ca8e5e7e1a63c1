// Stands in for CameraX (androidx.camera.core.CameraSelector) and the camera device's two lenses.
// Java, so that Kotlin can import the two static selectors as the callers do.
package androidx.camera.core;

public final class CameraSelector {
    public static final CameraSelector DEFAULT_BACK_CAMERA = new CameraSelector();
    public static final CameraSelector DEFAULT_FRONT_CAMERA = new CameraSelector();
}
