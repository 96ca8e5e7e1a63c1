/*
 * Robolectric tests with native graphics for the wardrobe tab of HomeActivity and the screens it
 * opens: the picture picker, the camera and the category preview. openWardrobe() shows the
 * fragment and keeps its root view. grid() and tabs() read the stored groups and category tabs
 * back from the RecyclerView adapters. addBy() goes through the "+" action sheet. Data is seeded
 * either with WardrobeDataUtils.save(type, subType, paths) or with EditorTest's photo()/addRow()
 * media rows. home and root exist only after openWardrobe(), so the helpers that read them must
 * come after it.
 */
package com.camera.app.picture

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.dialog.PermissionTipDialog
import com.client.main.HomeActivity
import com.lf.camera.peachair.R
import com.valberex.editor.EditorTest
import com.valberex.editor.click
import com.valberex.editor.gridCell
import com.valberex.editor.photo
import com.valberex.editor.pixel
import com.valberex.editor.waitUntil
import core.common.kit.dialog.ActionSheetDialog
import core.common.kit.dialog.DeleteConfirmDialog
import core.common.kit.dialog.WardrobeDataUtils
import core.util.common.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WardrobeTest : EditorTest() {
    /**
     * lateinit and set only by openWardrobe(); reading it in a test that never opened the wardrobe
     * throws.
     */
    private lateinit var home: ActivityController<HomeActivity>
    private lateinit var root: View

    /**
     * A fixed 600 ms advance of the paused main looper, used after each step that posts UI work in
     * these tests.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    private fun openWardrobe() {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idle()
        // ll_three is the bottom entry that brings up WardrobeFragment; single() below fails if
        // the tap added no fragment or more than one.
        click(home.get().findViewById(R.id.ll_three))
        root = home.get().supportFragmentManager.fragments.filterIsInstance<WardrobeFragment>().single().requireView()
    }

    /**
     * The grid is taken as the first child of ll_wardrobe_group, so the cast fails if that
     * container's layout changes.
     */
    private fun gridView() = root.findViewById<LinearLayout>(R.id.ll_wardrobe_group).getChildAt(0) as RecyclerView

    /**
     * Each grid entry's text is the stored picture path, which makes the groups comparable as
     * lists of paths.
     */
    private fun grid() = (gridView().adapter as WardrobeRightAdapter).data.map { it.text }

    private fun tabs() = root.findViewById<RecyclerView>(R.id.recycler_wardrobe_left)

    private fun shown(id: Int) = root.findViewById<ImageView>(id).visibility == View.VISIBLE

    /**
     * Grants are made on the application's shadow, so later permission checks from any activity
     * see them.
     */
    private fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    /** Taps "+" and then the action sheet's entry [id]; returns the activity started, if any. */
    private fun addBy(id: Int): Intent? {
        click(root.findViewById(R.id.tv_wardrobe_right_add))
        click((ShadowDialog.getLatestDialog() as ActionSheetDialog).findViewById(id))
        // Null when nothing was started, as when a missing permission brings up the tip dialog
        // instead of a screen.
        return shadowOf(home.get()).nextStartedActivity
    }

    @Test
    fun categoriesAndSubTypeTabsFilterTheStoredGroups() {
        // The arguments are (type, subType, paths). Type 0 gets two subType 1 groups and one
        // subType 2 group; type 1 gets a subType 0 group.
        WardrobeDataUtils.save(0, 1, listOf("/a.png"))
        WardrobeDataUtils.save(0, 2, listOf("/b.png"))
        WardrobeDataUtils.save(1, 0, listOf("/c.png"))
        WardrobeDataUtils.save(0, 1, listOf("/d.png"))
        openWardrobe()
        // The ad check ran once, on the first resume after setup.
        assertFalse(SpUtils.getBoolean("isFirst3"))
        // /d follows /a ahead of /b even though /b was saved earlier, so groups of one subType are
        // listed together.
        assertEquals(listOf("/a.png", "/d.png", "/b.png"), grid())
        assertEquals(listOf("全部", "短袖", "长袖", "卫衣", "毛衣", "秋衣", "其他"), (tabs().adapter as TabAdapter).data.map { it.title })

        // Tab index is subType + 1, with tab 0 showing every group. Tab 2 therefore shows only
        // subType 1, here /a and /d.
        click(gridCell(tabs(), 2))
        assertEquals(listOf("/a.png", "/d.png"), grid())
        click(gridCell(tabs(), 0))
        assertEquals(listOf("/a.png", "/d.png", "/b.png"), grid())

        // Switching to type 1 swaps the tab titles, moves the indicator icon and lists only that
        // type's group /c.
        click(root.findViewById(R.id.fl_wardrobe_xiazhuang))
        assertEquals(listOf("全部", "短下装", "长裤", "长裙", "棉裤", "其他"), (tabs().adapter as TabAdapter).data.map { it.title })
        assertTrue(shown(R.id.iv_wardrobe_xiazhuang))
        assertFalse(shown(R.id.iv_wardrobe_shangyi))
        assertEquals(listOf("/c.png"), grid())
        // Type 1 tab 2 is subType 1, and /c was saved as subType 0, so the grid is empty.
        click(gridCell(tabs(), 2))
        assertEquals(listOf<String>(), grid())
        // Another category starts again from its first tab, with every group.
        click(root.findViewById(R.id.fl_wardrobe_shangyi))
        assertEquals(listOf("/a.png", "/d.png", "/b.png"), grid())
        // The selected tab is marked by a bold title, so after the category switch cell 0 is bold
        // again.
        assertTrue(gridCell(tabs(), 0).findViewById<TextView>(R.id.title).typeface.isBold)

        // A second resume must not set the ad flag back to true.
        home.pause().resume()
        idle()
        assertFalse(SpUtils.getBoolean("isFirst3"))
    }

    @Test
    fun galleryPickerKeepsTheTapOrderAndOpensThePreview() {
        // 51 red JPEGs, a GIF and a path with no file behind it. Only the 51 JPEGs are expected in
        // the picker.
        val paths = (0..50).map { photo("p$it.jpg", Color.RED) } + photo("x.gif", Color.RED) + "/gone.jpg"
        paths.forEach { addRow(it) }
        openWardrobe()
        // Storage is not granted yet, so "+" then picking from the gallery starts no activity and
        // shows the permission tip.
        assertNull(addBy(R.id.tv_action_pick_picture))
        // The tip opens the app's settings; granted there, the return opens the picker.
        click((ShadowDialog.getLatestDialog() as PermissionTipDialog).findViewById(R.id.bt_setting))
        val settings = shadowOf(home.get()).nextStartedActivity
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // The result code is RESULT_CANCELED; it is the returned-from-settings event plus the
        // now-granted permission that opens the picker.
        shadowOf(home.get()).receiveResult(settings, Activity.RESULT_CANCELED, null)
        idle()
        val started = shadowOf(home.get()).nextStartedActivity!!
        assertEquals(ChoosePictureActivity::class.java.name, started.component!!.className)
        val picker = Robolectric.buildActivity(ChoosePictureActivity::class.java, started).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        val adapter = list.adapter as PictureAdapter
        // Only existing jpg/jpeg/png/bmp files, newest row first.
        assertEquals(paths.take(51).reversed(), adapter.data.map { it!!.path })

        // The list is newest first, so cells 0, 1 and 2 hold paths[50], paths[49] and paths[48].
        // Tapping 2, 0, 1 gives the strip paths[48], paths[50], paths[49].
        for (i in listOf(2, 0, 1)) click(gridCell(list, i).findViewById(R.id.item_image))
        val checked = picker.findViewById<RecyclerView>(R.id.choose_picture_recycler_checked)
        // The strip as the page lays it out: one cell per chosen path, in tap order.
        val strip = { (0 until checked.childCount).map { (checked.adapter as CheckedPictureAdapter).data[checked.getChildAdapterPosition(checked.getChildAt(it))] } }
        assertEquals(listOf(paths[48], paths[50], paths[49]), strip())
        assertEquals("3", picker.findViewById<TextView>(R.id.choose_picture_selected_quantity).text)

        // Deleting strip cell 0 (paths[48]) also unchecks grid cell 2, which holds the same path.
        click(checked.getChildAt(0).findViewById(R.id.item_delete))
        assertFalse(adapter.data[2]!!.isChecked)
        assertEquals(listOf(paths[50], paths[49]), strip())
        // Cell 1 (paths[49]) is already checked, so tapping it again takes it out of the strip.
        click(gridCell(list, 1).findViewById(R.id.item_image))
        assertEquals(listOf(paths[50]), strip())
        assertEquals("1", picker.findViewById<TextView>(R.id.choose_picture_selected_quantity).text)

        // 51 chosen are refused; 50 go on.
        val tap = View(picker).apply { id = R.id.item_image }
        // Positions 1 to 50 are added to the already checked cell 0, giving 51 picks: one over the
        // limit.
        for (i in 1..50) adapter.getOnItemChildClickListener()!!.onItemChildClick(adapter, tap, i)
        val complete = picker.findViewById<TextView>(R.id.choose_picture_complete)
        click(complete)
        assertEquals("图片不能超过50张", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(picker).nextStartedActivity)
        // Tapping position 50 again unchecks paths[0], leaving 50. That is why the preview list
        // below is the reversed list with its last entry dropped.
        adapter.getOnItemChildClickListener()!!.onItemChildClick(adapter, tap, 50)
        click(complete)
        // The processing dialog must be the only DialogFragment, and it must show the
        // processing_into_the text exactly once.
        val loading = picker.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        val text = arrayListOf<View>()
        loading.requireView().findViewsWithText(text, picker.getString(R.string.processing_into_the), View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, text.size)
        // The preview is started asynchronously after processing, so the test polls for it.
        waitUntil { shadowOf(picker).peekNextStartedActivity() != null }
        val preview = shadowOf(picker).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(paths.take(51).reversed().dropLast(1), preview.getStringArrayListExtra("imageUriList"))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun pickerKeepsTheSelectionOverARestartAndAnEmptyStripDisablesComplete() {
        addRow(photo("q.png", Color.RED))
        val controller = Robolectric.buildActivity(ChoosePictureActivity::class.java).setup()
        val picker = controller.get()
        val list = picker.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        val checked = picker.findViewById<RecyclerView>(R.id.choose_picture_recycler_checked)
        val complete = picker.findViewById<TextView>(R.id.choose_picture_complete)
        click(gridCell(list, 0).findViewById(R.id.item_image))
        // Back from the camera the picture is still checked, so a tap takes it out.
        controller.pause().stop().restart().resume()
        click(gridCell(list, 0).findViewById(R.id.item_image))
        assertEquals(listOf<String>(), (checked.adapter as CheckedPictureAdapter).data)
        // With nothing in the strip, complete is disabled.
        assertFalse(complete.isEnabled)

        click(gridCell(list, 0).findViewById(R.id.item_image))
        assertTrue(complete.isEnabled)
        // Removing the only pick from the strip resets the count to 0 and disables complete again,
        // just as unchecking it in the grid does.
        click(gridCell(checked, 0).findViewById(R.id.item_delete))
        assertEquals("0", picker.findViewById<TextView>(R.id.choose_picture_selected_quantity).text)
        assertFalse(complete.isEnabled)
    }

    /**
     * Shoots with [camera]. The stand-in saves a plain picture on the camera's executor; before the
     * screen handles it on the main thread, it is replaced by a red-left, blue-right picture.
     */
    private fun shoot(camera: CameraActivity): String {
        camera.findViewById<View>(R.id.iv_take_picture).performClick()
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 10 ms, for at most 5 s, until the main looper has a pending task, which is
        // the capture result being posted back from the camera's executor.
        while (shadowOf(Looper.getMainLooper()).isIdle && System.currentTimeMillis() < deadline) Thread.sleep(10)
        // Takes the newest file by name in the app-named folder on external storage; the !! fails
        // if the folder does not exist.
        val file = File(Environment.getExternalStorageDirectory(), camera.getString(R.string.app_name)).listFiles()!!.maxBy { it.name }
        // The overwrite happens after the save and before idle(), so the screen processes this 2x1
        // red-left, blue-right picture.
        Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888).apply { setPixel(0, 0, Color.RED); setPixel(1, 0, Color.BLUE) }
            .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        idle()
        return file.path
    }

    @Test
    fun cameraFlashSwitchAndShutterOpenThePreview() {
        openWardrobe()
        grant(Manifest.permission.CAMERA)
        // With CAMERA granted, the take-photo entry starts CameraActivity directly, with isTake
        // set to true.
        val started = addBy(R.id.tv_action_take_photo)!!
        assertEquals(CameraActivity::class.java.name, started.component!!.className)
        assertTrue(started.getBooleanExtra("isTake", false))
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A picker is created first so the test can check that a finished shot closes it.
        val picker = Robolectric.buildActivity(ChoosePictureActivity::class.java).setup().get()
        val camera = Robolectric.buildActivity(CameraActivity::class.java, started).setup().get()
        idle()
        // Reads which mipmap the flash icon was inflated from, so the test checks state by
        // resource id and not by pixels.
        val icon = { shadowOf(camera.findViewById<ImageView>(R.id.iv_light).drawable).createdFromResId }
        // The ImageCapture currently bound to the camera provider; single() fails if the screen
        // bound none or more than one.
        val capture = { ProcessCameraProvider.getInstance(camera).get().boundUseCases.filterIsInstance<ImageCapture>().single() }
        assertEquals(R.mipmap.flash_off, icon())
        click(camera.findViewById(R.id.iv_light))
        assertEquals(R.mipmap.flash_on, icon())
        assertEquals(ImageCapture.FLASH_MODE_ON, capture().flashMode)

        // The front camera's shot is mirrored; the preview gets its path and the picker behind closes.
        val front = shoot(camera)
        // The 2x1 picture reads blue where the back camera's shot below reads red, so only the
        // front camera's result is flipped.
        assertEquals(Color.BLUE, pixel(front))
        val preview = shadowOf(camera).nextStartedActivity
        assertEquals(ImagePreviewActivity::class.java.name, preview.component!!.className)
        assertEquals(listOf(front), preview.getStringArrayListExtra("imageUriList"))
        assertTrue(picker.isFinishing)
        assertTrue(camera.isFinishing)

        // A new activity from the same intent starts on the front camera again; switching once
        // gives the back camera, whose shot keeps its red pixel.
        val again = Robolectric.buildActivity(CameraActivity::class.java, started).setup().get()
        idle()
        click(again.findViewById(R.id.tv_switch_camera))
        assertEquals(Color.RED, pixel(shoot(again)))
    }

    @Test
    fun previewSavesToTheChosenSubTypeAndTheWardrobeShowsIt() {
        openWardrobe()
        val paths = arrayListOf(photo("s1.png", Color.RED), photo("s2.png", Color.BLUE))
        val preview = Robolectric.buildActivity(ImagePreviewActivity::class.java,
            Intent().putStringArrayListExtra("imageUriList", paths)).setup().get()
        val save = preview.findViewById<View>(R.id.tv_preview_save)
        // Saving with no category chosen shows a toast and keeps the preview open.
        click(save)
        assertEquals("请选择分类", ShadowToast.getTextOfLatestToast())
        assertFalse(preview.isFinishing)

        val filter = preview.findViewById<RecyclerView>(R.id.rv_preview_filter)
        val sections = (filter.adapter as FilterSectionAdapter).data
        // Six section headers with 34 rows in total, headers included.
        assertEquals(listOf("上衣", "下装", "套装", "外套", "配饰", "鞋子"), sections.filter { it.isHeader }.map { it.title })
        assertEquals(34, sections.size)
        // Cell 2 of the filter list saves as type 0, subType 1, as the assertion below checks.
        click(gridCell(filter, 2).findViewById(R.id.tv_filter))
        click(save)
        assertTrue(preview.isFinishing)
        val group = WardrobeDataUtils.getAll().single()
        assertEquals(listOf(0, 1), listOf(group.type, group.subType))

        // The wardrobe reloads on resume, so the new group shows both in the full list and under
        // tab 2 (subType 1).
        home.pause().resume()
        idle()
        assertEquals(paths, grid())
        click(gridCell(tabs(), 2))
        assertEquals(paths, grid())
    }

    @Test
    fun confirmingTheDeleteDialogRemovesTheTappedItem() {
        WardrobeDataUtils.save(2, 0, listOf("/x.png", "/y.png"))
        WardrobeDataUtils.save(2, 1, listOf("/z.png"))
        openWardrobe()
        click(root.findViewById(R.id.fl_wardrobe_taozhuang))
        assertEquals(listOf("/x.png", "/y.png", "/z.png"), grid())

        // Tapping a grid cell asks for delete confirmation; confirming removes only /x, leaving /y
        // in its subType 0 group and the subType 1 group unchanged.
        click(gridCell(gridView(), 0))
        val dialog = ShadowDialog.getLatestDialog() as DeleteConfirmDialog
        click(dialog.findViewById(R.id.tv_sure))
        assertFalse(dialog.isShowing)
        assertEquals(listOf("/y.png", "/z.png"), grid())
        assertEquals(listOf("/y.png"), WardrobeDataUtils.getAll().first { it.subType == 0 }.items.map { it.text })
    }
}
