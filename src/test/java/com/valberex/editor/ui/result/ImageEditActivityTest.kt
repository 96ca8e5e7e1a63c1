/*
 * Opens ImageEditActivity on a solid orange-brown photo and drives the filter sheet with five
 * items. The test checks that only one filter is selected at a time, that iv_off restores the
 * exact original, and that iv_off_down closes the sheet. It then checks that saving writes the
 * filtered pixel to the media rows.
 */
package com.valberex.editor.ui.result

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import com.bramerel.editor.ui.dialog.FilterPickerSheet
import com.lf.camera.peachair.R
import com.valberex.editor.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageEditActivityTest : EditorTest() {
    @Test
    fun sheetAppliesOneFilterClearsItClosesAndSaveWritesTheFilteredPicture() {
        val original = Color.rgb(200, 100, 50)
        // Each channel is 255 minus the original: 255−200=55, 255−100=155, 255−50=205.
        val inverted = Color.rgb(55, 155, 205)
        val a = Robolectric.buildActivity(ImageEditActivity::class.java,
            Intent().putExtra("imageUri", photo("dish.png", original))).setup().get()
        // Reads pixel (0,0) of the bitmap the page currently displays.
        fun shown() = (a.findViewById<ImageView>(R.id.iv_picture).drawable as BitmapDrawable).bitmap.getPixel(0, 0)
        click(a, R.id.tv_filter)
        val sheet = ShadowDialog.getLatestDialog() as FilterPickerSheet
        fun tap(i: Int) = gridCell(sheet.findViewById(R.id.recycler_view)!!, i).performClick()
        fun selected() = sheet.items!!.indices.filter { sheet.items!![it].isSelect() }
        assertEquals(5, sheet.items!!.size)

        tap(2)
        // Tapping 2 and then 0 leaves only 0 selected.
        tap(0)
        assertEquals(listOf(0), selected())
        val gray = shown()
        // Filter 0 gives grey: all three channels are equal and differ from the original.
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray) && gray != original)

        // iv_off clears the selection and brings back the original pixel exactly.
        sheet.findViewById<View>(R.id.iv_off)!!.performClick()
        assertEquals(emptyList<Int>(), selected())
        assertEquals(original, shown())

        tap(4)
        assertEquals(inverted, shown())
        // Closing with iv_off_down keeps filter 4 applied, so Save writes the inverted picture.
        sheet.findViewById<View>(R.id.iv_off_down)!!.performClick()
        assertFalse(sheet.isShowing)
        click(a, R.id.tv_save)
        assertTrue(a.isFinishing)
        assertEquals(inverted, pixel(savedPath()))
    }
}
