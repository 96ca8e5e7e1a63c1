package com.bramerel.editor.gallery.adapter

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.bean.ImageBean
import com.lf.camera.peachair.R

/**
 * The gallery grid: type 1 cells show a picture and its selection mark. Cells look the same for
 * every gallery type.
 */
class ImageGalleryAdapter(context: Context, data: MutableList<ImageBean>?, type: Int) :
    BaseMultiItemQuickAdapter<ImageBean, BaseViewHolder>(data) {
    /** Positions marked selected; the caller notifies after changing it. */
    private val selectedStates: MutableMap<Int, Boolean> = mutableMapOf()

    init {
        addItemType(1, R.layout.item_gallery_image)
        addChildClickViewIds(R.id.iv_img)
    }

    override fun convert(holder: BaseViewHolder, item: ImageBean) {
        Glide.with(context).load(item.url)
            .apply(RequestOptions().centerCrop().placeholder(R.mipmap.glide_error_img).error(R.mipmap.glide_error_img))
            .into(holder.getView<ImageView>(R.id.iv_img))
        holder.setImageResource(
            R.id.iv_select,
            if (selectedStates[holder.adapterPosition] == true) R.mipmap.ic_photo_gallery_select else R.mipmap.ic_photo_gallery_notselect
        )
    }

    fun clearSelection() {
        selectedStates.clear()
    }

    fun setSelected(position: Int, isSelected: Boolean) {
        selectedStates[position] = isSelected
    }
}
