/*
 * On the first lazy load, creates the view model, then calls initView, then initData and loadData
 * through the base class, so views are set up before data loading starts.
 */
package com.app.ui.base

import android.view.View
import com.common.mvvm.viewmodel.BaseViewModel

abstract class BaseVMFragment<VM : BaseViewModel> : BaseFragment() {

    private val viewCache = mutableMapOf<Int, View>()

    // ViewModel 实例
    lateinit var viewModel: VM

    override fun initLazy() {
        viewModel = createViewModel()

        initView()
        super.initLazy()
    }

    /**
     * 创建ViewModel
     */
    abstract fun createViewModel(): VM

    /**
     * 初始化View
     */
    abstract fun initView()

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }
}
