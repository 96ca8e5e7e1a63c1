/*
 * Tests the photo picker, which builds its grid from media rows added before launch. The grid
 * shows a camera cell and then readable images, newest first. Tests pick cells through their
 * iv_select view and confirm with tv_sure, then check which editor starts for each type and which
 * extras it gets. Type 4 shows an age picker before any editor opens. The camera cell runs
 * ComicCameraActivity, and its result is fed back into the picker.
 */
package com.valberex.editor.ui.gallery

import android.Manifest
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Color
import android.os.Environment
import android.view.View
import android.widget.NumberPicker
import android.widget.TextView
import com.camera.app.ui.ComicCameraActivity
import com.lf.camera.peachair.R
import com.valberex.editor.*
import com.valberex.editor.result.CartoonEditActivity
import com.valberex.editor.result.EditActivityG
import com.valberex.editor.ui.result.ImageEditActivity
import lib.core.base.ui.dialog.AgePickerDialog
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoSelectActivityTest : EditorTest() {
    /**
     * The type extra decides which editor confirm opens.
     */
    private fun launch(type: Int) =
        Robolectric.buildActivity(PhotoSelectActivity::class.java, Intent().putExtra("type", type)).setup().get()

    private fun cell(a: PhotoSelectActivity, i: Int) = gridCell(a.findViewById(R.id.rv), i)

    /**
     * Taps the cell's iv_select view and not the cell itself, because tapping cell 0 opens the
     * camera.
     */
    private fun pick(a: PhotoSelectActivity, i: Int) = cell(a, i).findViewById<View>(R.id.iv_select).performClick()

    /**
     * Returns null when confirm starts no activity.
     */
    private fun confirm(a: PhotoSelectActivity): Intent? {
        click(a, R.id.tv_sure)
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun listsCameraCellThenImagesNewestFirstAndOpensEditorByType() {
        val old = photo("old.jpg", Color.RED)
        addRow(old)
        addRow(photo("anim.gif", Color.RED))
        // A row whose file does not exist on disk.
        addRow(File(old).parent + "/gone.jpg")
        val new = photo("new.PNG", Color.BLUE)
        addRow(new)
        val a = launch(2)
        // The camera cell (item type 4) comes first, then two images of type 1; the GIF and the
        // missing file are left out, while the upper-case .PNG is kept.
        assertEquals(listOf(4, 1, 1), a.items.map { it.itemType })
        // The last inserted row comes first.
        assertEquals(listOf(new, old), a.items.drop(1).map { it.url })

        assertNull(confirm(a))
        assertEquals("未选择照片", ShadowToast.getTextOfLatestToast())
        pick(a, 1)
        pick(a, 2)
        // Picking position 2 after position 1 replaces the selection, so only one photo is
        // selected.
        assertEquals(listOf(old), a.selectedUrls)
        // Selection state is keyed by adapter position.
        assertEquals(mapOf(2 to true), a.adapter!!.secondarySelection)
        // Picking the selected cell again clears it.
        pick(a, 2)
        assertEquals(emptyList<String>(), a.selectedUrls)
        pick(a, 1)
        val next = confirm(a)!!
        assertEquals(EditActivityG::class.java.name, next.component!!.className)
        assertEquals(2, next.getIntExtra("type", 0))
        assertEquals(new, next.getStringExtra("imageUri"))
        assertTrue(a.isFinishing)

        // Type 1 opens CartoonEditActivity and type 10 opens ImageEditActivity.
        for ((type, page) in listOf(1 to CartoonEditActivity::class.java, 10 to ImageEditActivity::class.java)) {
            val b = launch(type)
            pick(b, 1)
            assertEquals(page.name, confirm(b)!!.component!!.className)
        }
    }

    @Test
    fun ageTypeAsksForTheAgeFirst() {
        addRow(photo("face.jpg", Color.GRAY))
        val a = launch(4)
        pick(a, 1)
        // For type 4, confirm starts nothing and shows the age dialog.
        assertNull(confirm(a))
        val dialog = ShadowDialog.getLatestDialog() as AgePickerDialog
        // The value is set on the NumberPicker directly before the dialog's confirm is tapped.
        dialog.findViewById<NumberPicker>(R.id.np_age).value = 30
        dialog.findViewById<View>(R.id.tv_confirm).performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(EditActivityG::class.java.name, next.component!!.className)
        assertEquals(30, next.getIntExtra("target_age", 0))
        assertEquals(4, next.getIntExtra("type", 0))
        // Confirming the age starts the editor, finishes the picker and dismisses the dialog.
        assertTrue(a.isFinishing && !dialog.isShowing)
    }

    @Test
    fun cameraCellCapturesThePhotoAndSelectsIt() {
        // Granted up front, so tapping cell 0 starts the camera at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val a = launch(1)
        cell(a, 0).performClick()
        val request = shadowOf(a).nextStartedActivityForResult
        assertEquals(ComicCameraActivity::class.java.name, request.intent.component!!.className)
        assertTrue(request.intent.getBooleanExtra("isTake", false))
        // The camera page is built from the picker's own request intent, so it sees isTake.
        val camera = Robolectric.buildActivity(ComicCameraActivity::class.java, request.intent).setup().get()
        click(camera, R.id.iv_take_picture)
        // The capture is written on an executor, so the test polls until the camera page finishes.
        waitUntil { camera.isFinishing }
        val result = shadowOf(camera).resultIntent
        val path = result.getStringExtra("imageUri")!!
        assertEquals(Environment.getExternalStorageDirectory().path + "/桃椅相机", File(path).parent)
        assertEquals(RESULT_OK, shadowOf(camera).resultCode)
        // The capture is also inserted as the newest media row.
        assertEquals(path, savedPath())

        // Feeding the result back selects the photo at position 1 and changes the button text.
        shadowOf(a).receiveResult(request.intent, RESULT_OK, result)
        assertEquals(listOf(path), a.selectedUrls)
        assertEquals(mapOf(1 to true), a.adapter!!.secondarySelection)
        assertEquals("下一步", a.findViewById<TextView>(R.id.tv_sure).text)
        // Only after a further second does items[1] hold the captured photo.
        idle(1)
        assertEquals(path, a.items[1].url)

        // For type 7, the captured path goes into extraPaths and the button shows a 1/2 counter.
        val pair = launch(7)
        shadowOf(pair).receiveResult(request.intent, RESULT_OK, result)
        assertEquals(listOf(path), pair.extraPaths)
        assertEquals("下一步1/2", pair.findViewById<TextView>(R.id.tv_sure).text)
    }
}
