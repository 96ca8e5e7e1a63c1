/*
 * Draws a row of tabs where the tab at selectedPosition is bold white text on purple and every
 * other tab is normal grey text on white. selectPosition moves the highlight, calls listener with
 * the new position and item, then redraws all tabs. Tab 0 starts selected without any listener
 * call.
 */
package com.camera.app.picture

import android.graphics.Typeface
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.camera.peachair.R

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.textColorResource

class TabAdapter : BaseQuickAdapter<PickerItem, BaseViewHolder>(R.layout.item_tab) {

    private var selectedPosition = 0
    var listener: ((position: Int, item: PickerItem) -> Unit)? = null

    override fun convert(helper: BaseViewHolder, item: PickerItem) {
        val title = helper.getView<TextView>(R.id.title)
        if (helper.adapterPosition == selectedPosition) {
            title.text = item.title
            title.setTypeface(null, Typeface.BOLD)
            title.textColorResource = R.color.color_white1
            helper.itemView.backgroundColorResource = R.color.purple_200
        } else {
            title.text = item.title
            title.setTypeface(null, Typeface.NORMAL)
            title.textColorResource = R.color.color_999999
            helper.itemView.backgroundColorResource = R.color.color_white
        }
    }

    fun selectPosition(position: Int) {
        // Selecting the current tab again does nothing, so the listener only fires on a real
        // change.
        if (selectedPosition == position) return
        selectedPosition = position
        // getItem(position) requires a position inside the data list.
        this.listener?.invoke(position, getItem(position))
        notifyDataSetChanged()
    }
}
