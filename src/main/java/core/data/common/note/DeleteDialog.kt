/*
 * Shows the given message with two buttons: sure calls the listener, if one is set, and then
 * dismisses, while cancel only dismisses. Being open, subclasses such as DeleteConfirmDialog fix
 * the message and wrap their own listener type into OnDeleteListener.
 */
package core.data.common.note

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.lf.camera.peachair.R

/** Asks with the given message; confirming runs the delete listener. */
open class DeleteDialog(activity: Activity, message: String) : Dialog(activity, R.style.BaseAlertDialog) {

    /**
     * Null until set; sure then only dismisses.
     */
    private var deleteListener: OnDeleteListener? = null

    init {
        setContentView(R.layout.dialog_delete_ask)
        findViewById<TextView>(R.id.tv_content).text = message
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_sure).setOnClickListener {
            deleteListener?.delete()
            dismiss()
        }
    }

    fun setOnDeleteListener(listener: OnDeleteListener) {
        deleteListener = listener
    }

    interface OnDeleteListener {
        fun delete()
    }
}
