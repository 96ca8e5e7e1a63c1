/*
 * Shows each selected image path as a centre-cropped thumbnail and forwards taps on its delete
 * view to one listener. The adapter keeps no selection state of its own: the listener gets the row
 * position and must change the list and call setList itself.
 */
package com.camera.app.picture

import android.view.View
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.camera.peachair.R

import common.tool.util.ClickUtils

class CheckedPictureAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_pic) {
    private var deleteListener: OnDeleteListener? = null

    override fun convert(helper: BaseViewHolder, item: String) {
        val options = RequestOptions().centerCrop().placeholder(R.mipmap.glide_error_img)
            .error(R.mipmap.glide_error_img)
        Glide.with(context).load(item).apply(options).into(helper.getView<ImageView>(R.id.image))
        ClickUtils.click(helper.getView<View>(R.id.item_delete), object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                // adapterPosition is read when the tap happens, not when the row was bound, so it
                // follows later moves; it can be -1 for a detached row, which the receiver has to
                // reject.
                deleteListener?.delete(helper.adapterPosition)
            }
        })

    }

    interface OnDeleteListener {
        fun delete(position: Int)
    }

    fun setDeleteListener(deleteListener: OnDeleteListener?) {
        this.deleteListener = deleteListener
    }

}
