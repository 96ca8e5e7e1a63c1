package core.dialog.common

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.dialog.BaseDialog
import com.lf.camera.peachair.R

/**
 * Offers a newer version: its number and text; the button opens the download URL. A must-update
 * dialog has no close button and stays open (BaseDialog ignores back and outside taps).
 */
class UpdateDialog(
    private val activity: Activity,
    private val version: String,
    private val content: String,
    private val downloadUrl: String,
    private val mustUpdate: Boolean
) : BaseDialog(activity) {

    override fun getWidthRatio(): Float = 0.8f

    override fun getLayoutId(): Int = R.layout.dialog_update

    override fun createEnterAnimator(): AnimatorSet? = null

    override fun createExitAnimator(): AnimatorSet? = null

    override fun setupViews() {
        findViewById<TextView>(R.id.tv_update_version).text = "V $version"
        findViewById<TextView>(R.id.tv_update_content).text = content
        val close = findViewById<View>(R.id.tv_update_cancel)
        close.visibility = if (mustUpdate) View.GONE else View.VISIBLE
        close.setOnClickListener { dismiss() }
        findViewById<View>(R.id.tv_update_sure).setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            if (!mustUpdate) dismiss()
        }
    }
}
