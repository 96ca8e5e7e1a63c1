/*
 * Lists all stored notes and lets the user add, open, select and delete them. reloadItems takes
 * the notes from NoteStore.queryAll and leaves edit mode first. The edit button marks every Note
 * as editing, a tap on a row's selector flips isSelected, and updateSelectionUi turns the
 * selections into selectedCount, the counter text and the delete button's enabled state. Deletion
 * goes through a reused confirm dialog and ends with a reload. The fragment passes itself to
 * NoteEditor as the status listener, so an "add" status reloads the list.
 */
package com.mitetro.qqoaisc.imagepicker

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.app.ui.base.BaseFragment
import com.lf.camera.peachair.R

import core.data.common.note.DeleteDialog
import core.data.common.note.Note
import core.data.common.note.NoteStore
import core.data.common.note.OnStatusChangedListener

import core.ui.common.DialogUtils

import core.util.common.ClickUtils
import core.util.common.SpUtils
import core.util.common.StatusBarUtil
import core.util.common.ToastUtil

class NotebookFragment : BaseFragment(), OnStatusChangedListener {

    private var adapter: NotebookAdapter? = null
    /**
     * Holds the result of the last query; item clicks open notes by position in this list.
     */
    private var items = mutableListOf<Note>()
    /**
     * Recomputed by updateSelectionUi and zeroed by resetSelection; the delete handler refuses to
     * open the dialog while it is 0.
     */
    private var selectedCount = 0
    /**
     * Copied into every new Note created by the add button.
     */
    private var statusCodes = NoteStore.defaultStatusCodes()

    /**
     * Built on the first delete attempt and reused afterwards; its delete listener is replaced
     * before each show.
     */
    private var confirmDialog: DeleteDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_notebook
    }

    override fun onResume() {
        super.onResume()
        // The flag is set true in initData and cleared here, so the container dialog appears once
        // per initData call.
        if (SpUtils.getBoolean("is_note_na")) {
            SpUtils.put("is_note_na", false)
            DialogUtils.showInContainer(requireActivity(), requireView().findViewById<FrameLayout>(R.id.fl_container))
        }
    }

    override fun loadData() {
        reloadItems()
    }

    override fun initData() {
        SpUtils.put("is_note_na", true)
        StatusBarUtil.adjustTopBar(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_notebook_top))
        StatusBarUtil.setStatusBar(requireActivity())

        ClickUtils.bind(requireView().findViewById<ImageView>(R.id.iv_notebook_add), object : ClickUtils.Callback{
            override fun onClick() {
                DialogUtils.runOnAction(requireActivity()) {
                    NoteEditor.open(requireActivity(), Note(statusCodes = statusCodes), this@NotebookFragment)
                }
            }
        })

        ClickUtils.bind(requireView().findViewById<TextView>(R.id.iv_notebook_edit), object : ClickUtils.Callback{
            override fun onClick() {
                DialogUtils.runOnAction(requireActivity()) {
                    // A hidden edit bar means edit mode is off, so this branch turns it on;
                    // otherwise resetSelection turns it off.
                    if (requireView().findViewById<LinearLayout>(R.id.ly_edit_funciton)?.visibility == View.GONE) {
                        requireView().findViewById<LinearLayout>(R.id.ly_edit_funciton)?.visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.iv_notebook_edit)?.text = "取消"
                        //编辑选择框
                        for (index in 0 until adapter?.data!!.size) {
                            adapter?.data!![index].isEditing = true
                            adapter?.notifyDataSetChanged()
                        }
                    } else {
                        //隐藏选择框
                        resetSelection()
                    }
                }
            }
        })

        ClickUtils.bind(requireView().findViewById<TextView>(R.id.tv_delete), object : ClickUtils.Callback{
            override fun onClick() {
                DialogUtils.runOnAction(requireActivity()) {
                    if (selectedCount == 0){
                        ToastUtil.show("请选择要删除的照相")
                        return@runOnAction
                    }else{
                        if(confirmDialog == null){
                            confirmDialog = DeleteDialog(requireActivity(),"是否删除照相")
                        }
                        // The listener deletes every Note whose isSelected is set, then reloads,
                        // which also leaves edit mode and clears the count.
                        confirmDialog!!.setOnDeleteListener(object : DeleteDialog.OnDeleteListener{
                            override fun delete() {
                                for (index in 0 until adapter?.data!!.size) {
                                    if (adapter?.data!![index].isSelected){
                                        NoteStore.delete(adapter?.data!![index])
                                    }
                                }
                                reloadItems()
                            }
                        })
                        confirmDialog!!.show()
                    }
                }
            }
        })

        // The click bindings above reach the adapter only when tapped, so creating it after them
        // is fine.
        adapter = NotebookAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_notebook).setAdapter(adapter)

        adapter?.setOnItemClickListener{ baseQuickAdapter, view, position ->
            DialogUtils.runOnItemOpen(requireActivity()){
                NoteEditor.open(requireActivity(), items[position], this@NotebookFragment)
            }
        }
        adapter?.setOnItemChildClickListener{ baseQuickAdapter, view, position ->
            if (view.id == R.id.iv_item_selector) {
                // Flipping the flag alone does not change the counter; updateSelectionUi recounts
                // from the adapter data.
                adapter?.data!![position].isSelected = !adapter?.data!![position].isSelected
                adapter?.notifyDataSetChanged()
                updateSelectionUi()
            }
        }
        //全选
        requireView().findViewById<ImageView>(R.id.iv_all_selector).setOnClickListener{
            // On an empty list the loop body never runs, so the counter and icons stay as they
            // were.
            for (index in 0 until adapter?.data!!.size) {
                adapter?.data!![index].isSelected = true
                adapter?.notifyDataSetChanged()
                updateSelectionUi()
            }
        }
    }

    /**
     * 编辑选择重置，同时更新UI
     *
     */
    private fun resetSelection(){
        // Clears both flags on every Note as well as the count, so a later edit session starts
        // with nothing selected and the delete button disabled.
        requireView().findViewById<LinearLayout>(R.id.ly_edit_funciton)?.visibility = View.GONE
        requireView().findViewById<TextView>(R.id.iv_notebook_edit)?.text = "编辑"
        for (index in 0 until adapter?.data!!.size) {
            adapter?.data!![index].isEditing = false
            adapter?.data!![index].isSelected = false
            adapter?.notifyDataSetChanged()
        }
        selectedCount = 0
        requireView().findViewById<ImageView>(R.id.iv_all_selector).setImageResource(R.mipmap.ic_unselected)
        requireView().findViewById<TextView>(R.id.tv_selector_number).text = "已选0个"
        //删除按钮也要置灰
        requireView().findViewById<TextView>(R.id.tv_delete)!!.isEnabled = false
    }

    /**
     * 加载内容
     *
     */
    private fun reloadItems(){
        // Clears flags on the current rows before they are replaced by freshly queried notes.
        resetSelection()
        items = NoteStore.queryAll().toMutableList()
        // With no notes, the empty-tips layout is shown and the edit button is hidden, so edit
        // mode cannot be entered.
        if (items.isNotEmpty()) {
            adapter?.setList(items)
            (requireView().findViewById<TextView>(R.id.iv_notebook_edit)).visibility = View.VISIBLE
        } else {
            adapter?.setList(items)
            adapter?.setEmptyView(R.layout.layout_bll_tips_imagepicker)
            (requireView().findViewById<TextView>(R.id.iv_notebook_edit)).visibility = View.GONE
        }
    }

    /**
     * 选择Item和全部
     *
     */
    private fun updateSelectionUi() {
        // Example: with 3 notes of which 2 are selected, the count is 2, the select-all icon shows
        // unselected, the text reads 已选2个 and delete is enabled; selecting the third makes the
        // count equal the size and switches the icon to selected.
        selectedCount = 0
        for (index in 0 until adapter?.data!!.size) {
            if (adapter?.data!![index].isSelected){
                selectedCount++
            }
        }
        if (selectedCount == adapter?.data!!.size) {
            requireView().findViewById<ImageView>(R.id.iv_all_selector).setImageResource(R.mipmap.ic_selected)
        } else {
            requireView().findViewById<ImageView>(R.id.iv_all_selector).setImageResource(R.mipmap.ic_unselected)
        }
        requireView().findViewById<TextView>(R.id.tv_selector_number).text = "已选${selectedCount}个"
        requireView().findViewById<TextView>(R.id.tv_delete)!!.isEnabled = (selectedCount > 0)
    }

    override fun onStatusChanged(status: String) {
        // Any other status string is ignored.
        if (status == "add" ) {
            resetSelection()
            reloadItems()
        }
    }
}
