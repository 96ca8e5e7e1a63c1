/*
 * Binds a gallery grid with three registered row types: type 1 shows a Glide-loaded image with a
 * selection badge, type 2 is a header cell collapsed to zero height, and type 4 has a layout but
 * no binding. Selection lives in selectedStates, keyed by adapter position. Callers change it
 * through setSelected and clearSelection and then notify the adapter, and convert redraws the
 * badge from that map on each rebind.
 */
package com.mitetro.qqoaisc.imagepicker

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.camera.peachair.R

import common.data.model.bean.ImageBean

class ImageAdapter(context: Context, data: MutableList<ImageBean>?) : BaseMultiItemQuickAdapter<ImageBean, BaseViewHolder>(
    data
) {
    /**
     * Only cleared in clearSelection; nothing in this class reads it.
     */
    val tempStates: MutableMap<Int, Boolean> = mutableMapOf()
    /**
     * Maps adapter position to a selected flag, so a selection stays with the position, not with
     * the ImageBean.
     */
    val selectedStates: MutableMap<Int, Boolean> = mutableMapOf()

    override fun convert(baseViewHolder: BaseViewHolder, item: ImageBean) {
        when (baseViewHolder.getItemViewType()) {
            1 -> {
                Glide.with(context)
                    .load(item.url)
                    .apply(
                        RequestOptions()
                            .centerCrop()
                            .placeholder(R.mipmap.glide_error_img)
                            .error(R.mipmap.glide_error_img)
                    )
                    .into(baseViewHolder.getView<ImageView>(R.id.iv_image))
                val selectIcon = baseViewHolder.getView<ImageView>(R.id.iv_selected)
                // An empty map always gives the unselected badge.
                if (selectedStates.size == 0) {
                    Glide.with(context).load(context.getResources().getDrawable(R.mipmap.ali_img_not_selected)).into(selectIcon)
                } else {
                    for ((k, v) in selectedStates.entries) {
                        // Each pass repeats the same lookup, so the badge depends only on whether
                        // this holder's position maps to true: with {3=true}, position 3 shows
                        // selected and position 5 shows unselected.
                        if (selectedStates.containsKey(baseViewHolder.getAdapterPosition())) {
                            val isSelected: Boolean? =
                                selectedStates.get(baseViewHolder.getAdapterPosition())
                            if (isSelected!!) {
                                Glide.with(context)
                                    .load(context.getResources().getDrawable(R.mipmap.ali_img_selected))
                                    .into(selectIcon)
                            } else {
                                Glide.with(context)
                                    .load(context.getResources().getDrawable(R.mipmap.ali_img_not_selected))
                                    .into(selectIcon)
                            }
                        } else {
                            Glide.with(context).load(context.getResources().getDrawable(R.mipmap.ali_img_not_selected)).into(selectIcon)
                        }
                    }
                }
            }
            2 -> {
                // The header row stays in the data but is hidden by zeroing its height.
                val layout = baseViewHolder.getView<FrameLayout>(R.id.fl_split)
                val lp = layout.getLayoutParams() // 取控件当前的布局参数
                lp.height = 0 // 控件的高强制设成0
                layout.setLayoutParams(lp)
            }
        }
    }

    init {
        this.addItemType(1, R.layout.item_images)
        this.addItemType(2, R.layout.item_head)
        this.addItemType(4, R.layout.item_mine)
        // Taps on these views arrive through the item-child click listener.
        this.addChildClickViewIds(R.id.iv_image)
        this.addChildClickViewIds(R.id.iv_icon)
    }

    fun clearSelection() {
        selectedStates.clear()
        tempStates.clear()
    }

    /**
     * Does not notify; the caller must refresh the affected rows.
     */
    fun setSelected(position: Int, isSelected: Boolean) {
        this.selectedStates.put(position, isSelected)
    }
}
