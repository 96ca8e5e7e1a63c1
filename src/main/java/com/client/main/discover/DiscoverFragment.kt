package com.client.main.discover

import android.view.View
import com.app.ui.base.BaseFragment
import com.camera.app.ui.ChoosePictureTTBaseActivity
import com.camera.app.ui.ImageGalleryActivity
import com.lf.camera.peachair.R
import com.valberex.editor.ui.gallery.PhotoSelectActivity
import org.jetbrains.anko.support.v4.startActivity
import shared.guard.core.ActionGuard

/**
 * Home tab two: the photo tools that no other screen opens, each behind the consent gate.
 */
class DiscoverFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_discover

    override fun initData() {
        entry(R.id.rl_cartoon) { startActivity<PhotoSelectActivity>("type" to 1) }
        entry(R.id.rl_age) { startActivity<PhotoSelectActivity>("type" to 4) }
        entry(R.id.rl_filter) { startActivity<PhotoSelectActivity>("type" to 10) }
        entry(R.id.rl_crop) { startActivity<ImageGalleryActivity>("type" to 11) }
        entry(R.id.rl_grid) { startActivity<ImageGalleryActivity>("type" to 12) }
        // Any type other than 11 and 12 makes the gallery send the picked image to the AI service.
        entry(R.id.rl_compose) { startActivity<ImageGalleryActivity>("type" to 5) }
        entry(R.id.rl_puzzle) { startActivity<ChoosePictureTTBaseActivity>() }
    }

    override fun loadData() {}

    private fun entry(id: Int, open: () -> Unit) {
        requireView().findViewById<View>(id).setOnClickListener {
            ActionGuard.check(requireActivity()) { open() }
        }
    }
}
