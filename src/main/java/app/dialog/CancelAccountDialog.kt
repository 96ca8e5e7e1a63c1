/*
 * Account-cancellation prompt with two wordings: type 1 shows the final confirmation text and any
 * other type shows the earlier warning text. In both, part of the body is rendered in red through
 * HTML. The confirm button notifies the optional listener and closes the dialog, while the cancel
 * button only closes it.
 */
package app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.text.Html
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.lf.camera.peachair.R
import app.common.util.DialogUtils

class CancelAccountDialog(context: Context,type:Int) : BaseDialog(context) {
    private val hostContext: Context = context
    /**
     * Stays null unless setConfirmListener is called, in which case confirming only dismisses.
     */
    private var confirmListener: CancelAccountListener? = null
    private val type: Int

    init {
        this.type = type
    }


    public override fun createEnterAnimator(): AnimatorSet? {
        return null
    }

    public override fun createExitAnimator(): AnimatorSet? {
        return null
    }

    public override fun getWidthRatio(): Float {
        return 0.8f
    }

    @LayoutRes
    override fun getLayoutId(): Int {
        return R.layout.dialog_cancel_account
    }

    override fun setupViews() {
        // Requires an Activity context, because the cast fails otherwise.
        DialogUtils.fillContainer(
            hostContext as Activity,
            findViewById<FrameLayout>(R.id.fl_container)
        )
        if (type == 1) {
            // Each branch sets the button, the title and the body, so either wording fully
            // replaces the layout text.
            findViewById<TextView>(R.id.tv_sure).setText("确定")
            findViewById<TextView>(R.id.tv_title).setText("确认注销")
            findViewById<TextView>(R.id.tv_content).setText(Html.fromHtml("我们将<font color=\"#FF3E3E\">彻底删除你的相关信息</font>，一旦删除将不可恢复，请确认是否注销"))
        } else {
            findViewById<TextView>(R.id.tv_sure).setText("注销")
            findViewById<TextView>(R.id.tv_title).setText("注销提示")
            findViewById<TextView>(R.id.tv_content).setText(Html.fromHtml("注销账号是<font color=\"#FF3E3E\">不可恢复的操作，</font>操作之前请确认与账号相关的服务均可进行妥善处理"))
        }
        // The listener is notified before dismiss starts.
        DialogUtils.setOnClick(findViewById<TextView>(R.id.tv_sure)) {
            getConfirmListener()?.onConfirm()
            dismiss()
        }
        DialogUtils.setOnClick(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
    }

    interface CancelAccountListener {
        fun onConfirm()
    }

    fun getConfirmListener(): CancelAccountListener? {
        return confirmListener
    }

    fun setConfirmListener(listener: CancelAccountListener) {
        confirmListener = listener
    }
}
