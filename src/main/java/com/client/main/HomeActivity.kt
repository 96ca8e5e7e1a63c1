/*
 * Hosts four bottom-navigation tabs that swap fragments inside fragment_view. initData removes any
 * fragments the manager restored, shows a fresh home fragment and then wires each tab row to its
 * click handler. A handler returns early if its row is already selected. Otherwise, in one
 * transaction, it hides every created fragment, greys all tabs through resetTabs, adds its own
 * fragment on the first visit or shows the kept instance, highlights its tab and commits.
 * Selection lives in the rows' isSelected flags and the four nullable fragment fields.
 */
package com.client.main

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import com.app.ui.base.BaseActivity
import com.lornerix.app.ui.CookbookFragment
import com.client.main.discover.DiscoverFragment
import com.mitetro.qqoaisc.imagepicker.NotebookFragment
import com.camera.app.picture.WardrobeFragment
import com.gyf.immersionbar.ImmersionBar
import com.lf.camera.peachair.R
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_home.*

class HomeActivity : BaseActivity() {

    // Time of the last back press that showed the toast; starting at 0 makes the first press
    // always show it.
    private var lastBackPressTime: Long = 0
    // Each tab field stays null until its tab is first opened. After that the instance is reused
    // through hide and show instead of being recreated.
    private var homeTab: CookbookFragment? = null
    private var discoverTab: DiscoverFragment? = null
    private var wardrobeTab: WardrobeFragment? = null
    private var notebookTab: NotebookFragment? = null

    override fun getLayoutId(): Int = R.layout.activity_home

    override fun initData(savedInstanceState: Bundle?) {
        // Runs before the listeners are attached, so home starts selected and a click on it
        // returns early.
        setupDefaultTab()

        // 设置底部导航标签点击事件
        ll_one.setOnClickListener { onHomeClick(it) }
        ll_two.setOnClickListener { onDiscoverClick(it) }
        ll_three.setOnClickListener { onWardrobeClick(it) }
        ll_four.setOnClickListener { onNotebookClick(it) }
    }

    override fun initView() {
    }

    // 处理底部导航栏点击事件
    private fun onHomeClick(view: View) {
        if (ll_one.isSelected) return // 如果当前已经选中，则不做任何事
        val transaction = supportFragmentManager.beginTransaction()
        // Hiding the fragment that is about to be shown is harmless, because the later show in the
        // same transaction runs after the hide.
        hideAllFragments(transaction)
        // resetTabs greys every tab, and this handler then re-highlights only its own.
        resetTabs()
        // Only the home and notebook tabs log click events.
        MobclickAgent.onEvent(this, "home")
        // Every tab click, home included, switches to dark status-bar text, while the first
        // display from setupDefaultTab uses light text.
        ImmersionBar.with(this)
            .statusBarDarkFont(true) // 状态栏深色字体
            .init()
        // The fragment is added on the first visit only; later visits show the kept instance, so
        // its views and state survive tab switches.
        if (homeTab == null) {
            homeTab = CookbookFragment()
            transaction.add(R.id.fragment_view, homeTab!!)
        } else {
            transaction.show(homeTab!!)
        }
        tv_one.setTextColor(resources.getColor(R.color.black))
        iv_one.setImageResource(R.mipmap.cookbook_on)
        ll_one.isSelected = true
        // commit is asynchronous, so the switch appears once the main thread runs the transaction.
        transaction.commit()
    }

    // 处理其他标签的点击事件
    private fun onDiscoverClick(view: View) {
        // Same flow as onHomeClick, without an analytics event.
        if (ll_two.isSelected) return
        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabs()
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        if (discoverTab == null) {
            discoverTab = DiscoverFragment()
            transaction.add(R.id.fragment_view, discoverTab!!)
        } else {
            transaction.show(discoverTab!!)
        }
        tv_two.setTextColor(resources.getColor(R.color.black))
        iv_two.setImageResource(R.mipmap.wardrobe_on) // 更新图标
        ll_two.isSelected = true
        transaction.commit()
    }

    private fun onWardrobeClick(view: View) {
        // Same flow as onDiscoverClick; this tab's fragment also receives activity results below.
        if (ll_three.isSelected) return
        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabs()
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        if (wardrobeTab == null) {
            wardrobeTab = WardrobeFragment()
            transaction.add(R.id.fragment_view, wardrobeTab!!)
        } else {
            transaction.show(wardrobeTab!!)
        }
        tv_three.setTextColor(resources.getColor(R.color.black))
        iv_three.setImageResource(R.mipmap.notebook_on)
        ll_three.isSelected = true
        transaction.commit()
    }

    private fun onNotebookClick(view: View) {
        if (ll_four.isSelected) return
        val transaction = supportFragmentManager.beginTransaction()
        hideAllFragments(transaction)
        resetTabs()
        // This tab reports the analytics event id "mine".
        MobclickAgent.onEvent(this, "mine")
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        if (notebookTab == null) {
            notebookTab = NotebookFragment()
            transaction.add(R.id.fragment_view, notebookTab!!)
        } else {
            transaction.show(notebookTab!!)
        }
        tv_four.setTextColor(resources.getColor(R.color.black))
        iv_four.setImageResource(R.mipmap.mine_on)
        ll_four.isSelected = true
        transaction.commit()
    }

    // 隐藏所有 Fragment
    fun hideAllFragments(transaction: FragmentTransaction) {
        homeTab?.let { transaction.hide(it) }
        discoverTab?.let { transaction.hide(it) }
        wardrobeTab?.let { transaction.hide(it) }
        notebookTab?.let { transaction.hide(it) }
    }

    // 初始化默认标签页
    fun setupDefaultTab() {
        // Fragments the manager restores after recreation are each removed in a separate commit,
        // so they can't sit under the new home fragment.
        val fragments = supportFragmentManager.fragments
        if (fragments.size > 0) {
            // 移除所有现有的 fragment (包括主页)
            for (fragment in fragments) {
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
        }
        ImmersionBar.with(this)
            .statusBarDarkFont(false) // 设置为浅色字体
            .init()
        // Only homeTab gets an instance here; the other fields are still null, so those tabs are
        // created on their first click.
        homeTab = CookbookFragment()
        supportFragmentManager.beginTransaction().add(R.id.fragment_view, homeTab!!).commit()
        tv_one.setTextColor(resources.getColor(R.color.black))
        iv_one.setImageResource(R.mipmap.cookbook_on)
        ll_one.isSelected = true
    }
    // 重置所有标签的状态
    fun resetTabs() {
        // Clearing every isSelected flag is what lets the previously selected tab respond to
        // clicks again.
        ll_one.isSelected = false
        ll_two.isSelected = false
        ll_three.isSelected = false
        ll_four.isSelected = false

        tv_one.setTextColor(resources.getColor(R.color.lightGray))
        tv_two.setTextColor(resources.getColor(R.color.lightGray))
        tv_three.setTextColor(resources.getColor(R.color.lightGray))
        tv_four.setTextColor(resources.getColor(R.color.lightGray))

        iv_one.setImageResource(R.mipmap.cookbook_off)
        iv_two.setImageResource(R.mipmap.wardrobe_off)
        iv_three.setImageResource(R.mipmap.notebook_off)
        iv_four.setImageResource(R.mipmap.mine_off)
    }

    // The permission helpers open the settings page from this activity; the wardrobe tab checks
    // the permissions again when it returns.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results reach the wardrobe fragment only after it has been created; the other tabs don't
        // get them from here.
        wardrobeTab?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // Example: presses at 10000 ms and 11500 ms are 1500 apart, which is not over 2000, so the
        // second press finishes; a gap of exactly 2000 also finishes.
        if (currentTime - lastBackPressTime > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }

}
