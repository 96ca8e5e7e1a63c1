/*
 * Inflates dialog_ai_tip in onCreate, so the OK button exists only from then on; pressing it just
 * dismisses, and EditActivityG keeps the original photo shown.
 */
package core.ai.cartoon.request.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.lf.camera.peachair.R

/** Tells the user that the AI effect failed. */
class TipDialog(context: Context) : Dialog(context, R.style.SelectDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ai_tip)
        findViewById<TextView>(R.id.tv_tip_ok).setOnClickListener { dismiss() }
    }
}
