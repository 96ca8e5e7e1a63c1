// Stands in for the properties that the Kotlin Android Extensions plugin generated for activity_crop.
package kotlinx.android.synthetic.main.activity_crop

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lf.camera.peachair.R
import com.mitetro.qqoaisc.crop.CropView

val Activity.rl_top: RelativeLayout get() = findViewById(R.id.rl_top)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.crop_view: CropView get() = findViewById(R.id.crop_view)
val Activity.iv_button_save: TextView get() = findViewById(R.id.iv_button_save)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
