// Stands in for the Kotlin Android Extensions plugin's generated properties of activity_contact.
package kotlinx.android.synthetic.main.activity_contact

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lf.camera.peachair.R

val Activity.qqfz: TextView get() = findViewById(R.id.qqfz)
val Activity.rl_contact_top: RelativeLayout get() = findViewById(R.id.rl_contact_top)
val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
