/*
 * Shows PickerItem entries grouped under headers, drawing the entry at selectedPosition with the
 * theme colour and a highlighted background and every other entry in the default style. A tap
 * stores the tapped adapter position, reports it through selectListener, and redraws the whole
 * list so the previously highlighted entry is reset. The last entry in data gets a 95dp bottom
 * margin and all others get 0.
 */
package com.camera.app.picture

import android.widget.LinearLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.camera.peachair.R

import common.core.model.ext.dp
import common.tool.util.ClickUtils

import org.jetbrains.anko.textColorResource

internal class FilterSectionAdapter(data: MutableList<PickerItem>) : BaseSectionQuickAdapter<PickerItem, BaseViewHolder>(R.layout.item_filter_head, R.layout.item_filter, data) {

    /**
     * -1 matches no adapter position, so nothing is highlighted until the first tap; positions
     * count header rows too.
     */
    var selectedPosition = -1
    var selectListener: ((position: Int, item: PickerItem, isSelect: Boolean) -> Unit)? = null

    override fun convertHeader(helper: BaseViewHolder, item: PickerItem) {
        helper.setText(R.id.tv_filter_head, item.title)
    }

    override fun convert(helper: BaseViewHolder, item: PickerItem) {
        val text = helper.getView<TextView>(R.id.tv_filter)
        text.text = item.title
        if (selectedPosition == helper.adapterPosition) {
            text.textColorResource = R.color.theme_color
            text.setBackgroundResource(R.drawable.add_storage_btn_shape)
        } else {
            text.textColorResource = R.color.color_text1
            text.setBackgroundResource(R.drawable.button_bg)
        }
        // Layout params are set in both branches, because recycled views would otherwise keep a
        // margin from an earlier bind.
        if (helper.adapterPosition == data.size - 1) {
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(5f.dp(), 10f.dp(), 5f.dp(), 95f.dp())
            text.layoutParams = params
        } else {
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(5f.dp(), 10f.dp(), 5f.dp(), 0f.dp())
            text.layoutParams = params
        }

        ClickUtils.click(text, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                selectedPosition = helper.adapterPosition
                // isSelect is true here, because selectedPosition was just assigned the same
                // position.
                selectListener?.invoke(helper.adapterPosition, getItem(helper.adapterPosition), selectedPosition == helper.adapterPosition)
                // A full refresh is needed because the old selected row also has to be rebound.
                notifyDataSetChanged()
            }
        })
    }
}
