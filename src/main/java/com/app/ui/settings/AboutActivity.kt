/*
 * Fills the name and version labels in initData and wires the back and contact rows in initView.
 * The version label reads "V " plus AppUtils.versionName(), for example "V 1.2.0".
 */
package com.app.ui.settings

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.app.ui.activity.ContactActivity
import com.app.ui.base.BaseActivity
import com.lf.camera.peachair.R
import core.util.common.AppUtils
import org.jetbrains.anko.startActivity

/** The app's name and version, and the way to ContactActivity. */
class AboutActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_about

    override fun initData(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_about_name).text = getString(R.string.app_name)
        findViewById<TextView>(R.id.tv_about_version).text = "V " + AppUtils.versionName()
    }

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        // Opens ContactActivity with no extras; this screen stays on the stack.
        findViewById<View>(R.id.rl_contact).setOnClickListener { startActivity<ContactActivity>() }
    }
}
