package com.bramerel.editor.puzzle.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.camera.peachair.R

/** The strip of picked paths, in pick order; each delete tap is passed to the listener with its position. */
class CheckedImageAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_puzzle_checked) {
    private var deleteListener: OnDeleteListener? = null

    override fun convert(holder: BaseViewHolder, item: String) {
        Glide.with(context).load(item)
            .apply(RequestOptions().centerCrop().placeholder(R.mipmap.glide_error_img).error(R.mipmap.glide_error_img))
            .into(holder.getView<ImageView>(R.id.iv_image))
        // The position is read at tap time, so it follows rows that shifted after binding.
        holder.getView<ImageView>(R.id.iv_delete).setOnClickListener { deleteListener?.delete(holder.adapterPosition) }
    }

    interface OnDeleteListener {
        fun delete(position: Int)
    }

    fun setOnDeleteListener(listener: OnDeleteListener) {
        deleteListener = listener
    }
}
