/*
 * Binds each Note to an item_notebook row. The image path is loaded into the picture view with
 * Glide, or a placeholder is shown when the path is empty. The date and content are filled in, and
 * the selector icon follows the note's isEditing and isSelected flags. The selector is registered
 * as a child-click target, so the host's item-child click listener receives its taps.
 */
package com.mitetro.qqoaisc.imagepicker

import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.camera.peachair.R

import core.data.common.note.Note

class NotebookAdapter : BaseQuickAdapter<Note, BaseViewHolder>(R.layout.item_notebook) {
    init {
        addChildClickViewIds(R.id.iv_item_selector)
    }

    override fun convert(holder: BaseViewHolder, item: Note) {

        // 加载图片
        if(!item.imagePath.isNullOrEmpty()){
            Glide.with(context).load(item.imagePath).into(holder.getView<ImageView>(R.id.iv_item_selfer))
        } else {
            // A reused row drops the last note's picture (and its pending load) for the placeholder.
            Glide.with(context).clear(holder.getView<ImageView>(R.id.iv_item_selfer))
            holder.setImageResource(R.id.iv_item_selfer, R.mipmap.img_placeholder)
        }

        // 设置其他数据
        holder.setText(R.id.tv_item_date, item.date)
        holder.setText(R.id.tv_item_content, item.content)

        // Visibility and icon are both set on every bind from the Note's own flags, so a recycled
        // row never keeps another note's selector state.
        if(item.isEditing){
            holder.setVisible(R.id.iv_item_selector,true)
        }else{
            holder.setGone(R.id.iv_item_selector,true)
        }

        if(item.isSelected){
            holder.setImageResource(R.id.iv_item_selector, R.mipmap.ic_selected)
        }else{
            holder.setImageResource(R.id.iv_item_selector, R.mipmap.ic_item_unselected)
        }
    }
}
