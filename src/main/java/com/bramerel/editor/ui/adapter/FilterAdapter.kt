/*
 * Binds each FilterItem to an item_filter_picker cell: its name, and a mark shown only while it is
 * selected.
 */
package com.bramerel.editor.ui.adapter

import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.data.model.FilterItem
import com.lf.camera.peachair.R

/** Grid cells of FilterPickerSheet: the filter's name, marked when selected. */
class FilterAdapter(context: Context) : BaseQuickAdapter<FilterItem, BaseViewHolder>(R.layout.item_filter_picker) {
    override fun convert(holder: BaseViewHolder, item: FilterItem) {
        holder.setText(R.id.tv_filter_name, item.name)
        // INVISIBLE rather than GONE keeps the mark's space, so the cell size does not change with
        // selection; callers set the flag and notify.
        holder.getView<View>(R.id.view_filter_select).visibility = if (item.isSelect()) View.VISIBLE else View.INVISIBLE
    }
}
