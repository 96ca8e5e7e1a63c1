/*
 * Uses the same start-up order as the plain base activity, but takes its theme from ThemeUtils and
 * leaves the status bar colour unchanged. It also manages one loading dialog. showLoading and
 * dismissLoading share the loadingDialog field, so after each dismiss the next show builds a fresh
 * dialog.
 */
package com.app.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.widget.dialog.LoadingDialog
import core.theme.style.ThemeUtils
import core.utils.common.ActivityStackManager

/**
 * Activity基类
 */
abstract class BaseLoadingActivity : AppCompatActivity() {

    /**
     * Null until the first showLoading call, and null again after each dismissLoading.
     */
    private var loadingDialog: LoadingDialog? = null

    /**
     * 获取布局ID
     */
    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(ThemeUtils.getThemeId())
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        //强制竖屏
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {

        }
        ActivityStackManager.getInstance().addActivity(this)
        // 初始化沉浸式状态栏（子类可重写）
        initImmersionBar()

        // 初始化页面数据和视图
        initPage(savedInstanceState)
    }

    // 默认的沉浸式状态栏配置
    open fun initImmersionBar() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true) // 设置状态栏字体为深色
            .init()
    }

    /**
     * Reuses the dialog if one is held and otherwise creates it first. Either way, the same show
     * call runs with resId.
     */
    fun showLoading(@StringRes resId: Int) {
        if (loadingDialog != null) {
            loadingDialog?.show(supportFragmentManager,resId,false)
        }else{
            loadingDialog = LoadingDialog.newInstance()
            loadingDialog?.show(supportFragmentManager,resId,false)
        }
    }

    open override fun onDestroy() {
        super.onDestroy()
        ActivityStackManager.getInstance().removeActivity(this)
    }

    fun dismissLoading() {
        loadingDialog?.run{
            dismiss()
            // Clearing the field makes the next showLoading create a new dialog. When no dialog is
            // held, the whole block is skipped.
            loadingDialog = null
        }
    }

    /**
     * 初始化页面（默认实现可由子类重写）
     */
    open fun initPage(savedInstanceState: Bundle?) {
        initData(savedInstanceState)
        initView()
    }

    /**
     * 初始化数据
     */
    abstract fun initData(savedInstanceState: Bundle?)

    abstract fun initView()

}
