/*
 * Shows a contact screen where tapping qqfz copies a fixed QQ number to the clipboard and confirms
 * it with a toast, and where the back arrow closes the activity. initData also pads the top bar
 * below the status bar.
 */
package com.app.ui.activity

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.app.ui.base.BaseActivity
import com.lf.camera.peachair.R

import lib.common.utils.DialogUtils
import lib.core.utils.StatusBarUtil

import kotlinx.android.synthetic.main.activity_contact.*

class ContactActivity : BaseActivity() {

    // 返回点击事件
    private fun onBackClick(view: View) {
        finish()
    }

    override fun initView() {
        // 点击复制QQ号
        DialogUtils.setOnClickListener(qqfz) {
            val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
            // The label is only descriptive. The copied text is this literal, so changing the
            // number means editing this string.
            val clipData = ClipData.newPlainText("Label", "987654321")
            clipboardManager.setPrimaryClip(clipData)
            Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
        }
    }

    override fun initData(savedInstanceState: Bundle?) {
        // 设置状态栏高度
        StatusBarUtil.setPadding(this, rl_contact_top)
        StatusBarUtil.setStatusBarDarkFont(this, true)

        iv_back.setOnClickListener { onBackClick(it) }

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_contact
    }
}
