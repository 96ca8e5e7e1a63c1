/*
 * Checks CropActivity's single-rectangle and nine-grid crops with native graphics, so CropView can
 * measure a real bitmap and the saved files can be decoded back. `launch` starts the activity with
 * a crop_type and an imageUri path. `touch` feeds raw motion events straight to the crop view.
 * `save` presses save, waits out the loading dialog, and reads each saved picture from the
 * media-scanner broadcasts. A path that cannot be decoded must end in a failure toast with the
 * page left open.
 */
package com.mitetro.qqoaisc.crop

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.lf.camera.peachair.R
import com.valberex.editor.photo
import core.ui.widget.dialog.loading.LoadingDialog
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CropActivityTest {
    /**
     * A getter, so every access reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = stopKoin()

    private fun launch(type: Int, path: String = photo("p.png", Color.TRANSPARENT, 240, 180)): CropActivity {
        val activity = Robolectric.buildActivity(CropActivity::class.java, Intent(app, CropActivity::class.java)
            .putExtra("crop_type", type).putExtra("imageUri", path)).setup().get()
        // Runs what setup posted, such as laying out the picture in the crop view, before the test
        // reads view bounds.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Down time and event time are 0. Calling onTouchEvent directly skips dispatch and any parent
     * interception.
     */
    private fun touch(v: CropView, action: Int, x: Int, y: Int) = v.onTouchEvent(MotionEvent.obtain(0, 0, action, x.toFloat(), y.toFloat(), 0))

    /**
     * Saves and returns the saved pictures, read from the media scan requests; the page closes
     * with the saving dialog a second later.
     */
    private fun save(activity: CropActivity): List<Bitmap> {
        activity.findViewById<View>(R.id.iv_button_save).performClick()
        val dialog = ShadowDialog.getLatestDialog() as LoadingDialog
        assertTrue(dialog.isShowing)
        assertFalse(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertFalse(dialog.isShowing)
        assertTrue(activity.isFinishing)
        // Only broadcasts with the media-scanner action count. Each one's data path is decoded
        // from disk, in the order sent.
        return shadowOf(app).broadcastIntents.filter { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
            .map { BitmapFactory.decodeFile(it.data!!.path) }
    }

    @Test
    fun dragsAnEdgeInsideThePictureAndSavesTheCrop() {
        val activity = launch(1)
        assertEquals("裁剪", activity.findViewById<TextView>(R.id.tv_title).text)
        val v = activity.findViewById<CropView>(R.id.crop_view)
        val (left, right, midY) = Triple(v.left, v.right, (v.top + v.bottom) / 2)
        // At start, the crop rectangle's left edge matches the picture's left edge.
        assertEquals(v.imageLeft, left)
        // Pressing 2 px inside the left edge grabs that edge, and the move to left + 30 carries it
        // there.
        touch(v, MotionEvent.ACTION_DOWN, left + 2, midY)
        touch(v, MotionEvent.ACTION_MOVE, left + 30, midY)
        assertEquals(left + 30, v.left)
        // A move to 5 px left of the picture is refused outright. The edge stays at left + 30
        // rather than clamping to imageLeft.
        touch(v, MotionEvent.ACTION_MOVE, v.imageLeft - 5, midY)
        assertEquals(left + 30, v.left)
        val height = v.bottom - v.top
        val saved = save(activity).single()
        // The saved width is the rectangle width in view pixels, right − left − 30. The height is
        // unchanged because only the left edge moved.
        assertEquals(right - left - 30, saved.width)
        assertEquals(height, saved.height)
    }

    @Test
    fun nineGridSavesNineTiles() {
        val activity = launch(9)
        assertEquals("九宫格裁剪", activity.findViewById<TextView>(R.id.tv_title).text)
        val v = activity.findViewById<CropView>(R.id.crop_view)
        // Integer third of the rectangle width: a 301-px-wide rectangle gives 100-px tiles, and
        // every one of the nine must match.
        val tile = (v.right - v.left) / 3
        val tiles = save(activity)
        assertEquals(9, tiles.size)
        assertTrue(tiles.all { it.width == tile })
    }

    @Test
    fun anUnreadablePictureFailsTheCropInsteadOfCrashing() {
        // Both crop types must show the failure toast and keep the page open for a path that does
        // not exist.
        for (type in listOf(1, 9)) {
            val activity = launch(type, "/sdcard/gone.png")
            activity.findViewById<View>(R.id.iv_button_save).performClick()
            assertEquals("裁剪失败了", ShadowToast.getTextOfLatestToast())
            assertFalse(activity.isFinishing)
        }
    }
}
