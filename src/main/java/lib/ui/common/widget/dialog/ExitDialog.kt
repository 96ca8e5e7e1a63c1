package lib.ui.common.widget.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.lf.camera.peachair.R

/** Asks before leaving a result that is not saved; "退出" dismisses and calls the confirm listener, "取消" only dismisses. */
class ExitDialog(context: Context) : Dialog(context, R.style.SelectDialog) {
    private var confirmListener: OnConfirmListener? = null

    abstract class OnConfirmListener {
        abstract fun onConfirm()
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        confirmListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_exit)
        findViewById<View>(R.id.tv_exit_cancel).setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_exit_confirm).setOnClickListener {
            dismiss()
            confirmListener?.onConfirm()
        }
    }
}
