/*
 * Decodes the file at the "imageUri" path once into original and shows it, while filtered holds
 * the last filtered copy, or null when none is shown. The filter sheet is built on the first tap
 * of the filter button and gets the five filters and a listener. Each pick redraws original
 * through that filter into a new bitmap, so filters never stack on each other. Save sends filtered
 * when it is set, else original, to saveToGallery.
 */
package com.valberex.editor.ui.result

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.app.ui.base.BaseActivity
import com.bramerel.editor.ui.dialog.FilterPickerSheet
import com.data.model.FilterItem
import com.lf.camera.peachair.R
import com.valberex.editor.result.saveToGallery
import core.common.dialog.DialogUtils

/**
 * Filter page (type 10): the picked photo and a button that opens FilterPickerSheet. The chosen
 * filter is applied to the photo, clear restores it, and save writes what is shown.
 */
class ImageEditActivity : BaseActivity() {
    private var original: Bitmap? = null
    private var filtered: Bitmap? = null
    /**
     * Each matrix is Android's 4×5 ColorMatrix: each row of five gives R, G, B or A as a weighted
     * sum of the source channels plus an offset, clamped to 0–255; in the fifth filter, red 200
     * becomes -200 + 255 = 55.
     */
    private val filters = mutableListOf(
        FilterItem("黑白", floatArrayOf(.299f, .587f, .114f, 0f, 0f, .299f, .587f, .114f, 0f, 0f, .299f, .587f, .114f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)),
        FilterItem("怀旧", floatArrayOf(.393f, .769f, .189f, 0f, 0f, .349f, .686f, .168f, 0f, 0f, .272f, .534f, .131f, 0f, 0f, 0f, 0f, 0f, 1f, 0f)),
        FilterItem("暖色", floatArrayOf(1f, 0f, 0f, 0f, 40f, 0f, 1f, 0f, 0f, 10f, 0f, 0f, 1f, 0f, -30f, 0f, 0f, 0f, 1f, 0f)),
        FilterItem("冷色", floatArrayOf(1f, 0f, 0f, 0f, -30f, 0f, 1f, 0f, 0f, 10f, 0f, 0f, 1f, 0f, 40f, 0f, 0f, 0f, 1f, 0f)),
        FilterItem("反色", floatArrayOf(-1f, 0f, 0f, 0f, 255f, 0f, -1f, 0f, 0f, 255f, 0f, 0f, -1f, 0f, 255f, 0f, 0f, 0f, 1f, 0f))
    )
    private val sheet by lazy {
        FilterPickerSheet(this).also {
            it.items = filters
            it.listener = object : FilterPickerSheet.SelectionListener {
                override fun onClear() {
                    filtered = null
                    findViewById<ImageView>(R.id.iv_picture).setImageBitmap(original)
                }

                override fun onItemSelected(item: FilterItem?) {
                    // The !! checks require a decoded original and a non-null item.
                    filtered = applyFilter(original!!, item!!)
                    findViewById<ImageView>(R.id.iv_picture).setImageBitmap(filtered)
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_image_edit

    override fun initView() {}

    override fun initData(savedInstanceState: Bundle?) {
        original = BitmapFactory.decodeFile(intent.getStringExtra("imageUri"))
        findViewById<ImageView>(R.id.iv_picture).setImageBitmap(original)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_filter).setOnClickListener { sheet.show() }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            // A null original goes through as well, and saveToGallery then shows its retry toast
            // instead of saving.
            DialogUtils.confirmSave(this) { saveToGallery(this, filtered ?: original) }
        }
    }

    private fun applyFilter(source: Bitmap, item: FilterItem): Bitmap {
        // A new bitmap of the source's size, so original is never changed by a filter.
        val bitmap = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
        val paint = Paint()
        paint.colorFilter = ColorMatrixColorFilter(item.matrix)
        Canvas(bitmap).drawBitmap(source, 0f, 0f, paint)
        return bitmap
    }
}
