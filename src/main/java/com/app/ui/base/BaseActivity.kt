/*
 * Gives each screen a fixed start-up order. onCreate applies the theme, inflates getLayoutId,
 * locks portrait, registers the activity in ActivityStackManager, styles the status bar, and then
 * hands off to initPage, which subclasses fill through initData and initView. onDestroy removes
 * the activity from the same stack, so each registration has one matching removal.
 */
package com.app.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.lf.camera.peachair.R
import core.utils.common.ActivityStackManager

/**
 * Activity基类
 */
abstract class BaseActivity : AppCompatActivity() {

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * 获取布局ID
     */
    abstract fun getLayoutId(): Int

    // 获取主题ID
    fun getThemeId(): Int = R.style.AppTheme

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so that the window and the
        // inflated layout both pick it up.
        setTheme(getThemeId())
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())

        //强制竖屏
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {

        }
        // Registration comes only after the layout is set, so subclass init code always runs with
        // the activity already on the stack.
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
            .statusBarColor(R.color.status_bar_color) // 设置默认状态栏背景颜色
            .init()
    }


    override fun onDestroy() {
        super.onDestroy()

        ActivityStackManager.getInstance().removeActivity(this)
    }

    /**
     * 初始化页面（默认实现可由子类重写）
     */
    open fun initPage(savedInstanceState: Bundle?) {
        // initData runs before initView, so views can use the data it prepared.
        initData(savedInstanceState)
        initView()
    }

    /**
     * 初始化视图
     */
    abstract fun initView()

    /**
     * 初始化数据
     */
    abstract fun initData(savedInstanceState: Bundle?)


}
