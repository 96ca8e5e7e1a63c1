/*
 * Collects a feedback or complaint entry and sends it through FeedbackViewModel. The entry has a
 * category from four radio buttons, free text and an 11-digit phone number. initData reads the
 * night flag, picks the title and starting category from the jubao_type extra, then wires the text
 * watcher, the radio-group listener and the commit and contact buttons. feedbackType is the shared
 * state: the intent branch and the group listener write it, and onCommitClick copies it into the
 * FeedbackRequest. The submit result comes back through the observer from initObservers, which
 * toasts it and closes the screen.
 */
package com.app.ui.activity

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Toast

import com.gyf.immersionbar.ImmersionBar
import com.app.ui.base.BaseVMActivity
import com.model.feedback.FeedbackViewModel
import com.lf.camera.peachair.R
import com.app.model.FeedbackRequest

import lib.common.utils.DialogUtils
import lib.core.utils.AppUtils
import lib.core.utils.DeviceUtils
import lib.core.utils.SpUtils
import lib.core.utils.StatusBarUtil
import lib.core.utils.StringUtils
import lib.core.utils.ToastUtil

import ext.view.utils.setButtonColor
import org.koin.androidx.viewmodel.ext.android.getViewModel

import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : BaseVMActivity<FeedbackViewModel>() {

    // Loaded once in initData and read by isNightMode and the radio-group listener.
    var isNight = false // 是否夜间模式
    // Created on the first showContactDialog call and reused by every later call.
    var dialog: Dialog? = null
    // Category code sent with the request: 1 for rb_jy, 2 for rb_ts, 3 for rb_gz and 99 for rb_qt.
    // It starts at 1 unless the intent selects complaint mode.
    var feedbackType = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init()
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtil.setPadding(this, rl_feedback_top)
        StatusBarUtil.setStatusBarDarkFont(this, true)

        // A missing preference key yields false.
        isNight = SpUtils.getInstance().getBoolean("isNight", false)

        if (isNight) {
            rb_jy.setButtonColor(resources.getColor(R.color.primary))
        } else {
            rb_jy.setButtonColor(
                resources.getColor(
                    R.color.primary
                )
            )
        }

        if (intent != null) {
            // A missing extra yields 0, which falls to the else branch and the feedback title.
            // Only 11 selects complaint mode.
            val type = intent.getIntExtra("jubao_type", 0)
            when (type) {
                // Type 11 opens in complaint mode. The group listener is attached further down, so
                // checking rb_ts here does not run it, and feedbackType is set to rb_ts's code here.
                11 -> {
                    tv_title.text = "投诉举报"
                    rb_ts.isChecked = true
                    feedbackType = 2
                    //改变 RadioButton的颜色
                    if (isNightMode) {
                        rb_ts.setButtonColor(resources.getColor(R.color.primary))
                    } else {
                        rb_ts.setButtonColor(
                            resources.getColor(
                                R.color.primary
                            )
                        )
                    }
                    rb_jy.setButtonColor(resources.getColor(R.color.primary))
                    rb_gz.setButtonColor(resources.getColor(R.color.primary))
                    rb_qt.setButtonColor(resources.getColor(R.color.primary))
                }
                else -> tv_title.text = "意见反馈"
            }

        }

        iv_feedback_back.setOnClickListener { onBackClick(it) }

        et_idea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // This reads the field's current text rather than s, so the toast shows again on
                // every change that leaves 200 or more characters. That includes a deletion from
                // 201 down to 200.
                if (et_idea.text.length >= 200) {
                    ToastUtil.show("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        et_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {


            }

            override fun afterTextChanged(s: Editable) {

            }
        })

        // Each branch sets feedbackType to its button's code and recolours all four buttons. An id
        // outside the four leaves feedbackType unchanged.
        rg_feedback.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_ts -> {
                    // 切换意见反馈类型
                    feedbackType = 2
                    //改变 RadioButton的颜色
                    if (isNight) {
                        rb_ts.setButtonColor(resources.getColor(R.color.primary))
                    } else {
                        rb_ts.setButtonColor(
                            resources.getColor(
                                R.color.primary
                            )
                        )
                    }
                    rb_jy.setButtonColor(resources.getColor(R.color.primary))
                    rb_gz.setButtonColor(resources.getColor(R.color.primary))
                    rb_qt.setButtonColor(resources.getColor(R.color.primary))
                }
                R.id.rb_jy -> {
                    // 切换意见反馈类型
                    feedbackType = 1
                    //改变 RadioButton的颜色
                    if (isNight) {
                        rb_jy.setButtonColor(resources.getColor(R.color.primary))
                    } else {
                        rb_jy.setButtonColor(
                            resources.getColor(
                                R.color.primary
                            )
                        )
                    }
                    rb_ts.setButtonColor(resources.getColor(R.color.primary))
                    rb_gz.setButtonColor(resources.getColor(R.color.primary))
                    rb_qt.setButtonColor(resources.getColor(R.color.primary))
                }
                R.id.rb_gz -> {
                    // 切换意见反馈类型
                    feedbackType = 3
                    //改变 RadioButton的颜色
                    if (isNight) {
                        rb_gz.setButtonColor(resources.getColor(R.color.primary))
                    } else {
                        rb_gz.setButtonColor(
                            resources.getColor(
                                R.color.primary
                            )
                        )
                    }
                    rb_jy.setButtonColor(resources.getColor(R.color.primary))
                    rb_ts.setButtonColor(resources.getColor(R.color.primary))
                    rb_qt.setButtonColor(resources.getColor(R.color.primary))
                }
                R.id.rb_qt -> {
                    // 切换意见反馈类型
                    feedbackType = 99
                    //改变 RadioButton的颜色
                    if (isNight) {
                        rb_qt.setButtonColor(resources.getColor(R.color.primary))
                    } else {
                        rb_qt.setButtonColor(
                            resources.getColor(
                                R.color.primary
                            )
                        )
                    }
                    rb_jy.setButtonColor(resources.getColor(R.color.primary))
                    rb_ts.setButtonColor(resources.getColor(R.color.primary))
                    rb_gz.setButtonColor(resources.getColor(R.color.primary))
                }
                else -> {

                }
            }
        }
        // Submission happens only through this button. Typing in the fields sends nothing.
        tv_commit.setOnClickListener { onCommitClick(it) }
        tv_lxkf.setOnClickListener { onContactClick(it) }


    }

    override fun initView() {

    }

    override fun initObservers() {
        // Each value emitted by getSubmitResult goes to onResultReceived, which finishes the
        // activity, so the first result ends the screen.
        viewModel.getSubmitResult().observe(this) { s -> onResultReceived(s) }
    }

    override fun createViewModel(): FeedbackViewModel {
        // Koin's getViewModel resolves FeedbackViewModel scoped to this activity, so it is the
        // instance initObservers subscribes to.
        return getViewModel()
    }

    // 返回点击事件
    private fun onBackClick(view: View) {
        finish()
    }

    val isNightMode: Boolean
        get() =
            // 是否是夜间模式
            isNight


    // 提交点击事件
    private fun onCommitClick(view: View) {
        // The phone is checked first: the raw text must be exactly 11 characters and pass
        // isValidPhone. For example, a 10-character entry shows the phone error even when the idea
        // text is filled in.
        if (et_phone.text.toString().length == 11 && DialogUtils.isValidPhone(et_phone.text.toString())) {
            // Trimming drops every character at or below a space, so an idea made only of spaces
            // or newlines counts as empty and stops the submit.
            if (StringUtils.isEmpty(et_idea.text.toString().trim { it <= ' ' }) || StringUtils.isEmpty(et_phone.text.toString().trim { it <= ' ' })) {
                ToastUtil.show("反馈内容或者联系人不能为空");
                return
            }
            if (et_phone.text.toString().length != 11) {
                ToastUtil.show("反馈内容或者联系人不能为空");
                return
            }
            // 反馈提交
            val feedbackRequest = FeedbackRequest()
            feedbackRequest.appSource = "tqxjC"
            feedbackRequest.appVersion = AppUtils.getVersionName()
            feedbackRequest.deviceId = DeviceUtils.getDeviceId()
            // Content and contact are trimmed the same way they were checked, so the text that
            // passed the emptiness test is the text that is sent.
            feedbackRequest.content = et_idea.text.toString().trim { it <= ' ' }
            feedbackRequest.contactInformation = et_phone.text.toString().trim { it <= ' ' }
            feedbackRequest.feedbackType = feedbackType
            // The view model returns no value here. The outcome arrives later through the observer
            // set in initObservers.
            viewModel.submitFeedback(feedbackRequest)
        } else {
            ToastUtil.show("请输入正确的手机号码")
            return
        }
    }

    // 联系我们点击事件
    private fun onContactClick(view: View) {
        showContactDialog()
    }

    // 关闭弹窗按钮
    private fun onDialogCloseClick(view: View) {
        // Dismissing keeps the Dialog object, so the next showContactDialog call reuses this
        // instance.
        dialog!!.dismiss()
    }

    // 复制QQ号
    private fun onCopyQqClick(view: View) {
        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text is this fixed literal, separate from the one in ContactActivity, so each
        // screen's number is edited on its own.
        val clipData = ClipData.newPlainText("Label", "123456789")
        clipboardManager.setPrimaryClip(clipData)
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    fun showContactDialog() {
        // Later calls keep the same Dialog but call setContentView again, which inflates fresh
        // views. That is why both click listeners are attached again on every call.
        if (dialog == null) dialog = Dialog(this, R.style.SelectDialog)
        dialog!!.setContentView(R.layout.dialog_feedback_contact)
        dialog!!.findViewById<View>(R.id.iv_contact_close).setOnClickListener { view: View ->
            onDialogCloseClick(
                view
            )
        }
        dialog!!.findViewById<View>(R.id.tv_dialog_copy_qq).setOnClickListener { view: View ->
            onCopyQqClick(
                view
            )
        }
        // Besides the close icon, a tap outside the dialog also dismisses it.
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }

    // Whatever text the view model emits is toasted, and then the activity finishes whatever that
    // text says.
    private fun onResultReceived(message: String) {
        // 反馈结果返回
        ToastUtil.show(message);
        finish();
    }
}
