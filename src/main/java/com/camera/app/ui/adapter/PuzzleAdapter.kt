package com.camera.app.ui.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.camera.peachair.R

/** The puzzle's pictures, one full-width row each, top to bottom in the order given. */
class PuzzleAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_puzzle_image) {

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_image))
    }

    fun setData(paths: List<String>?) = setList(paths)
}
