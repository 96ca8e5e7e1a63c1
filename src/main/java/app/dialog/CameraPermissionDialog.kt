/*
 * Dialog shown after a permission is denied: it tells the user where to enable the permission in
 * system settings and offers to open the app's settings page. The constructor's type picks the
 * text: 1 is camera, 2 is storage and 3 is location, while any other value keeps the layout's own
 * text. It has no animations and takes 80% of the screen width. The host context must be an
 * Activity, because setupViews casts it to one.
 */
package app.dialog

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.lf.camera.peachair.R
import app.common.util.DialogUtils

class CameraPermissionDialog(context: Context, type: Int) : BaseDialog(context) {
    private val hostContext: Context
    @JvmField
    var cancelListener: PermissionSettingListener? = null
    private val type: Int

    init {
        hostContext = context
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
        return layoutId
    }

    @SuppressLint("SetTextI18n")
    override fun setupViews() {
        // Throws ClassCastException if the dialog was built with a non-Activity context.
        DialogUtils.fillContainer(
            hostContext as Activity,
            findViewById<FrameLayout>(R.id.fl_container)
        )
        val permission_tip_wm_title = findViewById<TextView>(R.id.permission_tip_wm_title)
        val permission_tip_wm_content = findViewById<TextView>(R.id.permission_tip_wm_content)
        val appName = hostContext.resources.getString(R.string.app_name)
        if (type == 1) {
            permission_tip_wm_title.text = "无法使用相机"
            permission_tip_wm_content.text =
                "在【设置】>【应用程序】>【" + appName + "】>【权限】>【相机】中启用照相机"
        } else if (type == 2) {
            permission_tip_wm_title.text = "无法使用存储权限"
            permission_tip_wm_content.text =
                "在【设置】>【应用程序】>【" + appName + "】>【权限】>【存储】中启用照片存储权限"
        }else if (type == 3) {
            permission_tip_wm_title.text = "无法使用定位权限"
            permission_tip_wm_content.text =
                "在【设置】>【应用程序】>【" + appName + "】>【权限】>【定位】中启用定位权限"
        }
        val bt_cancle = findViewById<TextView>(R.id.bt_cancle)
        // The bt_cancle view leads to onSettingsClicked, which opens system settings.
        bt_cancle.setOnClickListener { onSettingsClicked(bt_cancle) }
        val bt_quit = findViewById<TextView>(R.id.bt_quit)
        bt_quit.setOnClickListener { v -> onQuitClicked(v) }
    }

    private fun onSettingsClicked(view: View) {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // A URI with the package scheme and this app's package name targets the app's own details
        // page in system settings.
        val uri =
            Uri.fromParts("package", hostContext.packageName, null)
        intent.data = uri
        hostContext.startActivity(intent)
        // Closes after the settings activity is launched, and cancelListener is not called on this
        // path.
        dismiss()
    }

    private fun onQuitClicked(view: View) {
        cancelListener?.cancel()
        dismiss()
    }

    /**
     * Initialised at construction, well before onCreate reads it through getLayoutId.
     */
    @LayoutRes
    private val layoutId: Int =
        R.layout.dialog_permission_setting_wm

    interface PermissionSettingListener {
        fun cancel()
    }
}
