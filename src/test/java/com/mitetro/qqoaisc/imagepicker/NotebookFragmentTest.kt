/*
 * Drives the notebook tab together with ImagePickerActivity. It covers the empty state, adding a
 * note whose picture comes from the picker, editing a row, the picker's reload after all-files
 * access, and edit mode's multi-select delete. `openNotebook` launches HomeActivity, opens the
 * fourth tab, and keeps the fragment's root view for lookups. `startPicker` opens the note editor,
 * taps its image button, and returns the editor with the intent sent for a result. Robolectric
 * does not carry one activity's result to another, so the test hands the picker's result back to
 * HomeActivity itself with receiveResult.
 */
package com.mitetro.qqoaisc.imagepicker

import android.app.AppOpsManager
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.client.main.HomeActivity
import com.valberex.editor.EditorTest
import com.valberex.editor.click
import com.lf.camera.peachair.R
import common.data.model.bean.ImageBean
import core.data.common.note.Note
import core.data.common.note.NoteStore
import core.util.common.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import shared.util.core.TimeUtils
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NotebookFragmentTest : EditorTest() {
    private lateinit var home: HomeActivity
    /**
     * The notebook fragment's root view; every id helper below searches only inside it.
     */
    private lateinit var root: View

    private fun openNotebook() {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        click(home.findViewById(R.id.ll_four))
        // There must be exactly one NotebookFragment, and requireView throws if its view has not
        // been created.
        root = home.supportFragmentManager.fragments.filterIsInstance<NotebookFragment>().single().requireView()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    private fun click(id: Int) = click(root.findViewById<View>(id))

    private fun text(id: Int) = root.findViewById<TextView>(id).text.toString()

    private fun recycler() = root.findViewById<RecyclerView>(R.id.recycler_notebook)

    private fun row(position: Int) = recycler().findViewHolderForAdapterPosition(position)!!.itemView

    /**
     * Builds the picker from the captured intent, as the system would have started it.
     */
    private fun openPicker(intent: Intent) = Robolectric.buildActivity(ImagePickerActivity::class.java, intent).setup().get()

    /**
     * Writes a tiny non-image file under the cache directory, so the path exists without being a
     * decodable picture.
     */
    private fun image(name: String) = File(home.cacheDir, name).apply { writeText("x") }.path

    private fun startPicker(): Pair<Dialog, Intent> {
        click(R.id.iv_notebook_add)
        val editor = ShadowDialog.getLatestDialog()
        click(editor.findViewById<View>(R.id.iv_note_image))
        // Removes the pending for-result request from the queue, so its intent can later be
        // matched by receiveResult.
        return editor to shadowOf(home).nextStartedActivityForResult.intent
    }

    private fun editorSave(dialog: Dialog, content: String) {
        dialog.findViewById<EditText>(R.id.et_note_content).setText(content)
        click(dialog.findViewById<View>(R.id.tv_sure))
    }

    @Test
    fun emptyListShowsTipsHidesEditAndTheAdSlotIsUsedOnce() {
        openNotebook()
        // The edit button stays hidden while there are no notes.
        assertEquals(View.GONE, root.findViewById<View>(R.id.iv_notebook_edit).visibility)
        // The adapter's empty layout holds a group whose first child is the tip text.
        val tips = (recycler().adapter as NotebookAdapter).emptyLayout!!.getChildAt(0) as ViewGroup
        assertEquals("还没有笔记，点击右上角添加", (tips.getChildAt(0) as TextView).text.toString())
        // The first resume consumed the flag that initData set; showInContainer leaves the slot empty.
        assertFalse(SpUtils.getBoolean("is_note_na"))
        assertEquals(0, root.findViewById<ViewGroup>(R.id.fl_container).childCount)
    }

    @Test
    fun addNoteWithPictureFromThePicker() {
        openNotebook()
        val old = image("old.jpg")
        val new = image("new.PNG")
        // Four candidates: two pictures, a non-image file, and a path that was never written.
        listOf(old, image("doc.txt"), home.cacheDir.path + "/gone.jpg", new).forEach { addRow(it) }
        val (editor, intent) = startPicker()
        assertEquals(ImagePickerActivity::class.java.name, intent.component!!.className)

        val picker = openPicker(intent)
        idle()
        val grid = picker.findViewById<RecyclerView>(R.id.rv)
        // The picker lays its pictures out in a four-column grid.
        assertEquals(4, (grid.layoutManager as GridLayoutManager).spanCount)
        // Only the two pictures are listed, in reverse order of addRow. doc.txt is skipped and
        // gone.jpg is missing. new.PNG passes, so the extension check ignores case, and the "x"
        // contents show that listing does not decode.
        assertEquals(listOf(new, old), picker.pictures.map(ImageBean::url))
        click(picker.findViewById(R.id.tv_sure))
        // Confirming with nothing selected shows a toast and leaves the picker open.
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        val cell = { i: Int -> grid.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<View>(R.id.iv_image) }
        click(cell(0))
        assertEquals(listOf(new), picker.selectedUrls)
        // Tapping a selected cell again clears it.
        click(cell(0))
        assertTrue(picker.selectedUrls.isEmpty())
        click(cell(1))
        click(picker.findViewById(R.id.tv_sure))
        assertTrue(picker.isFinishing)
        // The picked path goes back under imageUri with result code 9001.
        assertEquals(9001, shadowOf(picker).resultCode)
        val result = shadowOf(picker).resultIntent
        assertEquals(old, result.getStringExtra("imageUri"))

        // Delivered by hand, so the still-open editor receives the picture.
        shadowOf(home).receiveResult(intent, 9001, result)
        idle()
        // Content of one space is rejected, and the editor stays open.
        editorSave(editor, " ")
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast())
        assertTrue(editor.isShowing)
        editorSave(editor, "午饭")
        assertFalse(editor.isShowing)
        val note = NoteStore.queryAll().single()
        // The note keeps the picked path, the TimeUtils.currentTime() date and the content.
        assertEquals(listOf(old, TimeUtils.currentTime(), "午饭"), listOf(note.imagePath, note.date, note.content))
        assertEquals("午饭", row(0).findViewById<TextView>(R.id.tv_item_content).text.toString())
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.iv_notebook_edit).visibility)
    }

    @Test
    fun tappingARowEditsThatNote() {
        // a is saved before b. The list shows the newest first, so row 1 is a, and queryAll
        // returns the same order.
        NoteStore.save(Note(content = "a", statusCodes = NoteStore.defaultStatusCodes()))
        NoteStore.save(Note(content = "b", statusCodes = NoteStore.defaultStatusCodes()))
        openNotebook()
        click(row(1))
        val editor = ShadowDialog.getLatestDialog()
        assertEquals("a", editor.findViewById<EditText>(R.id.et_note_content).text.toString())
        editorSave(editor, "a2")
        assertEquals(listOf("b", "a2"), NoteStore.queryAll().map { it.content })
        // The edited note keeps its row position.
        assertEquals("a2", row(1).findViewById<TextView>(R.id.tv_item_content).text.toString())
    }

    @Test
    fun pickerReloadsOnReturnFromAllFilesAccessOnlyWhenGranted() {
        openNotebook()
        // Gives the picker an external storage directory to scan.
        ShadowEnvironment.addExternalDir("sdcard")
        val picker = openPicker(startPicker().second)
        assertTrue(picker.pictures.isEmpty())
        val ops = shadowOf(picker.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager)
        val uid = picker.applicationInfo.uid
        // MODE_ERRORED denies all-files access for this app's uid and package.
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, picker.packageName, AppOpsManager.MODE_ERRORED)
        addRow(image("a.bmp"))
        // Returning with request code 1001 makes the picker check the permission itself; result
        // code 0 is ignored. While access is denied it shows a toast and does not reload, even
        // though a picture now exists.
        shadowOf(picker).callOnActivityResult(1001, 0, null)
        assertEquals("无法使用文件权限", ShadowToast.getTextOfLatestToast())
        assertTrue(picker.pictures.isEmpty())
        ops.setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, uid, picker.packageName, AppOpsManager.MODE_ALLOWED)
        // Once access is allowed, the same return reloads and finds a.bmp.
        shadowOf(picker).callOnActivityResult(1001, 0, null)
        assertEquals(1, picker.pictures.size)
    }

    @Test
    fun editModeSelectsCountsAndDeletesTheSelectedNotes() {
        // Three notes, n0 to n2. n0 and n2 point at a picture path that does not exist; n1 has no
        // picture.
        repeat(3) { NoteStore.save(Note(content = "n$it", imagePath = if (it != 1) "/sdcard/gone.png" else null)) }
        openNotebook()
        val all = root.findViewById<ImageView>(R.id.iv_all_selector)
        val allIcon = { shadowOf(all.drawable).createdFromResId }
        // Edit mode shows the bottom bar, relabels the button, and shows each row's selector.
        click(R.id.iv_notebook_edit)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.ly_edit_funciton).visibility)
        assertEquals("取消", text(R.id.iv_notebook_edit))
        assertEquals(View.VISIBLE, row(0).findViewById<View>(R.id.iv_item_selector).visibility)
        // Delete with nothing selected only shows a toast.
        click(R.id.tv_delete)
        assertEquals("请选择要删除的照相", ShadowToast.getTextOfLatestToast())

        click(row(0).findViewById(R.id.iv_item_selector))
        assertEquals("已选1个", text(R.id.tv_selector_number))
        assertTrue(root.findViewById<View>(R.id.tv_delete).isEnabled)
        // One of three selected leaves the select-all icon unselected.
        assertEquals(R.mipmap.ic_unselected, allIcon())
        // Select-all marks every row, so the count reaches three and the icon switches to
        // selected.
        click(all)
        assertEquals("已选3个", text(R.id.tv_selector_number))
        assertEquals(R.mipmap.ic_selected, allIcon())
        // Leaving edit mode clears the selection, disables delete and hides the selectors.
        click(R.id.iv_notebook_edit)
        assertEquals("编辑", text(R.id.iv_notebook_edit))
        assertEquals("已选0个", text(R.id.tv_selector_number))
        assertFalse(root.findViewById<View>(R.id.tv_delete).isEnabled)
        assertEquals(View.GONE, row(0).findViewById<View>(R.id.iv_item_selector).visibility)

        click(R.id.iv_notebook_edit)
        click(row(0).findViewById(R.id.iv_item_selector))
        // With the newest first, rows 0 and 2 are n2 and n0, so n1 should be the note left.
        click(row(2).findViewById(R.id.iv_item_selector))
        click(R.id.tv_delete)
        val ask = ShadowDialog.getLatestDialog()
        assertEquals("是否删除照相", ask.findViewById<TextView>(R.id.tv_content).text.toString())
        click(ask.findViewById<View>(R.id.tv_sure))
        assertEquals(listOf("n1"), NoteStore.queryAll().map { it.content })
        assertEquals(1, recycler().adapter!!.itemCount)
        // The row reused for n1 shows the placeholder, not n0's picture.
        assertEquals(R.mipmap.img_placeholder, shadowOf(row(0).findViewById<ImageView>(R.id.iv_item_selfer).drawable).createdFromResId)
    }
}
