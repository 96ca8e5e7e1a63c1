package core.common.kit.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.lf.camera.peachair.R

/** Asks before a piece of clothing is deleted; the listener deletes and dismisses. */
class DeleteConfirmDialog(activity: Activity) : Dialog(activity, R.style.BaseAlertDialog) {
    private var listener: OnDeleteListener? = null

    init {
        setContentView(R.layout.dialog_delete_confirm)
        findViewById<TextView>(R.id.tv_delete_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_delete_confirm).setOnClickListener { listener?.delete() }
    }

    fun setOnDeleteListener(listener: OnDeleteListener) {
        this.listener = listener
    }

    interface OnDeleteListener {
        fun delete()
    }
}
