// Stands in for the properties that the Kotlin Android Extensions plugin generated for activity_camera.
package kotlinx.android.synthetic.main.activity_camera

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.camera.view.PreviewView
import com.lf.camera.peachair.R

/**
 * Each read calls findViewById afresh; the plugin's generated code instead cached each found view
 * per activity.
 */
val Activity.previewView: PreviewView get() = findViewById(R.id.previewView)
val Activity.rl_take_picture: RelativeLayout get() = findViewById(R.id.rl_take_picture)
val Activity.iv_take_image_show: ImageView get() = findViewById(R.id.iv_take_image_show)
val Activity.rl_setting_take_camera: RelativeLayout get() = findViewById(R.id.rl_setting_take_camera)
val Activity.iv_light: ImageView get() = findViewById(R.id.iv_light)
val Activity.iv_close: ImageView get() = findViewById(R.id.iv_close)
val Activity.tv_switch_camera: ImageView get() = findViewById(R.id.tv_switch_camera)
val Activity.iv_take_picture: ImageView get() = findViewById(R.id.iv_take_picture)
