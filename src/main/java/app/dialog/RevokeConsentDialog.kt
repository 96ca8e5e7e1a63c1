/*
 * Confirmation dialog for withdrawing consent to the privacy policy, warning that all data will be
 * cleared and the app will exit. The body text is built piece by piece through SpanBuilder, with
 * the app name inserted three times. The confirm button notifies the optional listener and closes
 * the dialog, while the cancel button only closes it.
 */
package app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.lf.camera.peachair.R
import com.text.span.SpanBuilder
import app.common.util.DialogUtils

class RevokeConsentDialog(context: Context) : BaseDialog(context) {

    private val hostContext: Context = context
    /**
     * Null unless setConfirmListener is called, in which case confirming only dismisses.
     */
    private var confirmListener: RevokeConsentListener? = null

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
        return R.layout.dialog_revoke_consent
    }

    override fun setupViews() {
        DialogUtils.fillContainer(
            hostContext as Activity,
            findViewById<FrameLayout>(R.id.fl_container)
        )
        DialogUtils.setOnClick(findViewById<TextView>(R.id.tv_sure)) {
            getConfirmListener()?.onConfirm()
            dismiss()
        }
        DialogUtils.setOnClick(findViewById<TextView>(R.id.tv_cancel)) {
            dismiss()
        }
        val tv_content = findViewById<TextView>(R.id.tv_content)
        // The builder is bound to tv_content, the pieces are appended in reading order, and create
        // is called only after the last one.
        val spanBuilder = SpanBuilder.with(tv_content)
        spanBuilder.append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
        // app_name comes from the string resources, so the body uses whatever name the build
        // defines.
        spanBuilder.append(context.getString(R.string.app_name))
        spanBuilder.append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
        spanBuilder.append(context.getString(R.string.app_name))
        spanBuilder.append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
        spanBuilder.append(context.getString(R.string.app_name))
        spanBuilder.append("的服务。确定撤销?")
        spanBuilder.create()
    }

    interface RevokeConsentListener {
        fun onConfirm()
    }

    fun getConfirmListener(): RevokeConsentListener? {
        return confirmListener
    }

    fun setConfirmListener(listener: RevokeConsentListener) {
        confirmListener = listener
    }
}
