// Stands in for the properties that the Kotlin Android Extensions plugin generated for
// activity_choose_picture.
package kotlinx.android.synthetic.main.activity_choose_picture

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lf.camera.peachair.R

/**
 * Every property here looks its view up on each read, unlike the plugin, which cached found views.
 */
val Activity.choose_picture_rl: RelativeLayout get() = findViewById(R.id.choose_picture_rl)
val Activity.fl_a_container: FrameLayout get() = findViewById(R.id.fl_a_container)
val Activity.choose_picture_recycler_list: RecyclerView get() = findViewById(R.id.choose_picture_recycler_list)
val Activity.choose_picture_recycler_checked: RecyclerView get() = findViewById(R.id.choose_picture_recycler_checked)
val Activity.choose_picture_close: ImageView get() = findViewById(R.id.choose_picture_close)
val Activity.choose_picture_complete: TextView get() = findViewById(R.id.choose_picture_complete)
