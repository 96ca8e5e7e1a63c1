// Stands in for the Kotlin Android Extensions plugin's generated properties of activity_feedback.
package kotlinx.android.synthetic.main.activity_feedback

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.lf.camera.peachair.R

/**
 * Each of these properties calls findViewById whenever it is read, where the plugin's generated
 * code kept a per-activity cache of found views.
 */
val Activity.rl_feedback_top: RelativeLayout get() = findViewById(R.id.rl_feedback_top)
val Activity.iv_feedback_back: ImageView get() = findViewById(R.id.iv_feedback_back)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.rg_feedback: RadioGroup get() = findViewById(R.id.rg_feedback)
val Activity.rb_jy: RadioButton get() = findViewById(R.id.rb_jy)
val Activity.rb_ts: RadioButton get() = findViewById(R.id.rb_ts)
val Activity.rb_gz: RadioButton get() = findViewById(R.id.rb_gz)
val Activity.rb_qt: RadioButton get() = findViewById(R.id.rb_qt)
val Activity.et_idea: EditText get() = findViewById(R.id.et_idea)
val Activity.et_phone: EditText get() = findViewById(R.id.et_phone)
val Activity.tv_commit: TextView get() = findViewById(R.id.tv_commit)
val Activity.tv_lxkf: TextView get() = findViewById(R.id.tv_lxkf)
