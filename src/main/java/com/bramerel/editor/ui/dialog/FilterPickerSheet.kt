/*
 * Lets the user pick one filter from a three-column grid or clear the choice, inside a
 * bottom-sheet dialog. onCreate builds the grid, attaches a FilterAdapter and hands it the items
 * list, so items must be set before the dialog is first created. Taps flow to onItemClick or
 * onClearClick, which update each FilterItem's selection flag, tell the listener and then redraw
 * the whole grid.
 */
package com.bramerel.editor.ui.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.bramerel.editor.ui.adapter.FilterAdapter
import com.lf.camera.peachair.R
import com.data.model.FilterItem

/** Bottom sheet showing a three-column grid of filters with single selection. */
class FilterPickerSheet(context: Context) : BottomSheetDialog(context) {
    var listener: SelectionListener? = null
    var adapter: FilterAdapter? = null
    var items: MutableList<FilterItem>? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.sheet_filter_picker)
        super.onCreate(savedInstanceState)
        // With cancelling turned off, neither back nor an outside touch closes the sheet; only the
        // close icon's dismiss() does.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<ImageView>(R.id.iv_off)!!.setOnClickListener { onClearClick(it) }
        findViewById<ImageView>(R.id.iv_off_down)!!.setOnClickListener { onCloseClick(it) }

        findViewById<RecyclerView>(R.id.recycler_view)!!.layoutManager =
            GridLayoutManager(context, 3)
        adapter = FilterAdapter(context)
        findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = adapter
        adapter!!.setOnItemClickListener(OnItemClickListener { adapter, view, position ->
            onItemClick(adapter, view, position)
        })
        // items is read only here, so assigning a new list after creation does not reach the
        // adapter.
        adapter!!.setNewInstance(items)
    }

    // Selects only the tapped item and reports it to the listener.
    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Clearing every flag first keeps at most one item selected: tapping position 2 after
        // position 0 leaves only position 2 selected.
        adapter.data.forEach { (it as FilterItem).setSelect(false) }

        val item = adapter.data[position] as FilterItem
        item.setSelect(true)

        listener?.onItemSelected(item)
        // A full refresh redraws both the old and the new selected cell.
        adapter.notifyDataSetChanged()
    }

    // Notifies the listener and clears every selection.
    private fun onClearClick(view: View) {
        // The listener is called before the flags are reset.
        listener?.onClear()

        adapter?.data?.forEach { it.setSelect(false) }
        adapter?.notifyDataSetChanged()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    interface SelectionListener {
        fun onClear()
        fun onItemSelected(item: FilterItem?)
    }
}
