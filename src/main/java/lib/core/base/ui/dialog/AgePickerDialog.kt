/*
 * onCreate limits the picker to ages 1 to 100 and starts it at 60. Cancel only dismisses. Confirm
 * dismisses, then passes the picker's current value to the listener.
 */
package lib.core.base.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.NumberPicker
import android.widget.TextView
import com.lf.camera.peachair.R

/** Picks the target age of the age effect; confirming dismisses and reports the age. */
class AgePickerDialog(context: Context) : Dialog(context, R.style.SelectDialog) {
    private var listener: OnAgeSelectedListener? = null

    fun setOnAgeSelectedListener(listener: OnAgeSelectedListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_age_picker)
        val picker = findViewById<NumberPicker>(R.id.np_age)
        picker.minValue = 1
        picker.maxValue = 100
        picker.value = 60
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            dismiss()
            // The listener is read at click time, so one set after show still receives the age.
            // With none set, confirming only closes the dialog.
            listener?.onAgeSelected(picker.value)
        }
    }

    interface OnAgeSelectedListener {
        fun onAgeSelected(age: Int)
    }
}
