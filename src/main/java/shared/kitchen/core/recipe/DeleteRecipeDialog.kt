package shared.kitchen.core.recipe

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.lf.camera.peachair.R

/** Asks before a recipe is deleted; the caller deletes it in its confirm listener. */
class DeleteRecipeDialog(activity: Activity) : Dialog(activity, R.style.BaseAlertDialog) {

    private var confirmListener: OnConfirmListener? = null

    init {
        setContentView(R.layout.dialog_delete_ask)
        findViewById<TextView>(R.id.tv_content).text = "确定删除这道菜谱吗？"
        findViewById<View>(R.id.tv_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_sure).setOnClickListener {
            confirmListener?.onConfirm()
            dismiss()
        }
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        confirmListener = listener
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
