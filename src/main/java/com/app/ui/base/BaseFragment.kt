package com.app.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * Fragment基类
 */
abstract class BaseFragment : Fragment() {

    // 标识Fragment是否已经初始化过
    private var isLoaded = false

    private val viewCache = mutableMapOf<Int, View>()

    /**
     * 获取布局ID
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化数据
     */
    abstract fun initData()

    /**
     * 加载数据
     */
    abstract fun loadData()

    /**
     * 懒加载初始化
     */
    open fun initLazy() {
        initData()
        loadData()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment attaches the returned view itself.
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
        clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        // 如果当前Fragment已经显示，并且未初始化过，则触发懒加载
        if (!isLoaded && !isHidden) {
            // Runs once per view lifetime: a hidden fragment loads when it is shown (onHiddenChanged),
            // and onDestroyView resets isLoaded so a recreated view loads again.
            initLazy()
            isLoaded = true
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!isLoaded && !hidden && isResumed) {
            initLazy()
            isLoaded = true
        }
    }

    open fun clearViewCache() {
        viewCache.clear()
    }


}
