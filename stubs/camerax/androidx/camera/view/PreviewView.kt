// Stands in for CameraX's androidx.camera.view.PreviewView: a plain View, as the stand-in camera
// shows no frames.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.camera.core.Preview

class PreviewView(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val surfaceProvider: Preview.SurfaceProvider = object : Preview.SurfaceProvider {}
}
