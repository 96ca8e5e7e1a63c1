package com.bramerel.editor.puzzle.adapter

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.gallery.bean.ImageBean
import com.lf.camera.peachair.R

/**
 * The puzzle picker's grid: type 1 cells show a picture and, in the check area, whether it is
 * picked. Taps on the check area reach the item child click listener. Cells look the same for
 * every picker type.
 */
class ImageGridAdapter(data: MutableList<ImageBean>?, type: Int) :
    BaseMultiItemQuickAdapter<ImageBean, BaseViewHolder>(data) {

    init {
        addItemType(1, R.layout.item_puzzle_grid)
        addChildClickViewIds(R.id.ll_home_check)
    }

    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        Glide.with(context).load(item.url)
            .apply(RequestOptions().centerCrop().placeholder(R.mipmap.glide_error_img).error(R.mipmap.glide_error_img))
            .into(holder.getView<ImageView>(R.id.iv_image))
        holder.setImageResource(R.id.iv_check, if (item.isChecked) R.mipmap.ic_selected else R.mipmap.ic_unselected)
    }
}
