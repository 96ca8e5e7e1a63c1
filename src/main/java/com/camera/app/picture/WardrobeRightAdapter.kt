/*
 * Loads each PickerItem's text as a picture path into item_wardrobe, with the error image when
 * loading fails, and passes taps to one optional listener.
 */
package com.camera.app.picture

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.camera.peachair.R

/** The wardrobe grid: each item's picture; a tap is passed to the listener. */
class WardrobeRightAdapter : BaseQuickAdapter<PickerItem, BaseViewHolder>(R.layout.item_wardrobe) {
    private var listener: ((position: Int, bean: PickerItem) -> Unit)? = null

    override fun convert(holder: BaseViewHolder, item: PickerItem) {
        Glide.with(context).load(item.text).error(R.mipmap.glide_error_img).into(holder.getView<ImageView>(R.id.iv_wardrobe_item))
        // The position is read at tap time, so it follows rows that shifted since binding; the
        // item is the one bound here, and with no listener set a tap does nothing.
        holder.itemView.setOnClickListener { listener?.invoke(holder.adapterPosition, item) }
    }

    fun setListener(listener: (position: Int, bean: PickerItem) -> Unit) {
        this.listener = listener
    }
}
