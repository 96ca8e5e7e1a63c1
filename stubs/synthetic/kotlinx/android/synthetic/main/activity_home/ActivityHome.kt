// Stands in for the properties that the Kotlin Android Extensions plugin generated for activity_home.
package kotlinx.android.synthetic.main.activity_home

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lf.camera.peachair.R

/**
 * Every read repeats findViewById here, while the plugin's generated code cached views per
 * activity after the first lookup.
 */
val Activity.ll_one: LinearLayout get() = findViewById(R.id.ll_one)
val Activity.ll_two: LinearLayout get() = findViewById(R.id.ll_two)
val Activity.ll_three: LinearLayout get() = findViewById(R.id.ll_three)
val Activity.ll_four: LinearLayout get() = findViewById(R.id.ll_four)
val Activity.tv_one: TextView get() = findViewById(R.id.tv_one)
val Activity.tv_two: TextView get() = findViewById(R.id.tv_two)
val Activity.tv_three: TextView get() = findViewById(R.id.tv_three)
val Activity.tv_four: TextView get() = findViewById(R.id.tv_four)
val Activity.iv_one: ImageView get() = findViewById(R.id.iv_one)
val Activity.iv_two: ImageView get() = findViewById(R.id.iv_two)
val Activity.iv_three: ImageView get() = findViewById(R.id.iv_three)
val Activity.iv_four: ImageView get() = findViewById(R.id.iv_four)
