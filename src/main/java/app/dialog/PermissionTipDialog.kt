/*
 * Explanation dialog shown before a permission is requested. The type picks the body text (1 is
 * camera, 2 is storage, 3 is location), and any other value keeps the layout's text. The settings
 * button notifies the optional listener and then closes the dialog, while the cancel button only
 * closes it. getType lets the caller tell which permission the dialog was about.
 */
package app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.lf.camera.peachair.R
import app.common.util.DialogUtils

class PermissionTipDialog(context: Context,type: Int) : BaseDialog(context) {
    private val hostContext: Context = context

    private val type:Int=type
    @LayoutRes
    override fun getLayoutId(): Int {
        return R.layout.dialog_permission_tip;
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
    /**
     * Null by default, in which case the settings button only dismisses.
     */
    private  var settingListener:PermissionTipListener?=null
        override fun setupViews() {
            // Uses the container id fy_perr and casts the host to Activity, so the host must be an
            // Activity.
            DialogUtils.fillContainer(
                hostContext as Activity,
                findViewById<FrameLayout>(R.id.fy_perr)
            )
            val bt_setting=findViewById<TextView>(R.id.bt_setting)
            bt_setting.setOnClickListener {
                // The listener is notified first, and then the dialog closes.
                settingListener?.onSetting()
                dismiss()
            }

            val tv_cancle=findViewById<TextView>(R.id.tv_cancle)
            tv_cancle.setOnClickListener {
                dismiss()
            }

            when(type){
                1->{
                 // The safe call leaves the text unchanged if the layout lacks this view.
                 val  tv_permission_content = findViewById<TextView>(R.id.tv_permission_content);
                    tv_permission_content?.text="需要访问您的“相机权限”，才能拍摄图片和视频，请开启权限，方便您继续使用功能"
                }
                2->{
                    val tv_permission_content = findViewById<TextView>(R.id.tv_permission_content);
                    tv_permission_content?.text="需要访问您的“存储权限”，用于读取和写入相册内容，请开启权限"
                }
                3->{
                    val tv_permission_content = findViewById<TextView>(R.id.tv_permission_content);
                    tv_permission_content?.text="需要访问您的“定位权限”，基于您的位置信息提供打卡水印设置，请开启权限"
                }
            }
        }

    fun getType(): Int {
        return type
    }

    fun setSettingListener(listener: PermissionTipListener?){
        this.settingListener=listener
    }
    interface PermissionTipListener{
        fun onSetting();
    }

}
