// Stands in for the properties that the Kotlin Android Extensions plugin generated for activity_choose_picture_tt.
package kotlinx.android.synthetic.main.activity_choose_picture_tt

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lf.camera.peachair.R

/**
 * Lookups run on every read, with no per-activity view cache such as the plugin's generated code
 * kept.
 */
val Activity.choose_picture_rl: RelativeLayout get() = findViewById(R.id.choose_picture_rl)
val Activity.choose_picture_recycler_list: RecyclerView get() = findViewById(R.id.choose_picture_recycler_list)
val Activity.choose_picture_recycler_checked: RecyclerView get() = findViewById(R.id.choose_picture_recycler_checked)
val Activity.choose_picture_selected_quantity: TextView get() = findViewById(R.id.choose_picture_selected_quantity)
val Activity.choose_picture_close: ImageView get() = findViewById(R.id.choose_picture_close)
val Activity.choose_picture_start_puzzle: TextView get() = findViewById(R.id.choose_picture_start_puzzle)
