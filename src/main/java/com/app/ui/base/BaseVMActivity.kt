/*
 * Creates the view model and registers observers before initData and initView run, so both can use
 * viewModel and its observed data.
 */
package com.app.ui.base

import android.os.Bundle
import com.common.mvvm.viewmodel.BaseViewModel

abstract class BaseVMActivity<VM: BaseViewModel> : BaseLoadingActivity() {
    lateinit var viewModel: VM

    override fun initPage(savedInstanceState: Bundle?) {
        viewModel = createViewModel()
        initObservers()
        super.initPage(savedInstanceState)
    }

    abstract fun createViewModel(): VM

    abstract fun initObservers()


}
