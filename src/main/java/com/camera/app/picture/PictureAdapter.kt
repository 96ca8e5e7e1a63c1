package com.camera.app.picture

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.camera.peachair.R
import common.core.model.ext.ImageItem

/** The picker's grid of device images, each with its checked mark; taps on the image go to the child listener. */
class PictureAdapter(data: MutableList<ImageItem?>) : BaseQuickAdapter<ImageItem?, BaseViewHolder>(R.layout.item_picture, data) {
    init {
        addChildClickViewIds(R.id.item_image)
    }

    override fun convert(holder: BaseViewHolder, item: ImageItem?) {
        Glide.with(context).load(item!!.path).into(holder.getView<ImageView>(R.id.item_image))
        holder.setImageResource(R.id.item_check, if (item.isChecked) R.mipmap.ic_photo_gallery_select else R.mipmap.ic_photo_gallery_notselect)
    }
}
