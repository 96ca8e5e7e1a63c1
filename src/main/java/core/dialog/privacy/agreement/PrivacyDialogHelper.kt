/*
 * Builds a non-cancelable dialog whose text carries two clickable spans that open the stored user
 * and privacy agreements through AgreementLauncher. Agree and disagree each dismiss first and then
 * call the listener, which decides what follows.
 */
package core.dialog.privacy.agreement

import android.app.Activity
import android.app.Dialog
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.lf.camera.peachair.R
import core.web.agreement.page.AgreementLauncher

/** The privacy consent dialog: its links open the stored agreements; it closes only by agree or disagree. */
object PrivacyDialogHelper {
    interface OnAgreementListener {
        fun onAgree()
        fun onDisagree()
    }

    fun show(activity: Activity, listener: OnAgreementListener) {
        val dialog = Dialog(activity, R.style.BaseAlertDialog)
        dialog.setContentView(R.layout.dialog_privacy)
        dialog.setCancelable(false)
        // The two link phrases get their spans as they are appended, with
        // SPAN_EXCLUSIVE_EXCLUSIVE, so text appended after them does not become clickable.
        val text = SpannableStringBuilder("欢迎使用" + activity.getString(R.string.app_name) +
                "！我们非常重视您的个人信息和隐私保护。在使用前，请您仔细阅读")
            .append("《用户协议》", link(activity, "user_agreement", "用户协议"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append("和")
            .append("《隐私政策》", link(activity, "privacy_agreement", "隐私政策"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            .append("。点击“同意”即表示您已阅读并同意全部条款。")
        val content = dialog.findViewById<TextView>(R.id.tv_privacy_content)
        content.text = text
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not respond to
        // taps.
        content.movementMethod = LinkMovementMethod.getInstance()
        dialog.findViewById<View>(R.id.tv_privacy_agree).setOnClickListener {
            dialog.dismiss()
            listener.onAgree()
        }
        dialog.findViewById<View>(R.id.tv_privacy_disagree).setOnClickListener {
            dialog.dismiss()
            listener.onDisagree()
        }
        dialog.show()
    }

    /**
     * Each span holds its activity, key and title, so a tap opens that agreement page with them.
     */
    private fun link(activity: Activity, key: String, title: String) = object : ClickableSpan() {
        override fun onClick(widget: View) = AgreementLauncher.open(activity, key, title)
    }
}
