/*
 * Lets the user pick one image from device storage and returns its path to the caller. initData
 * builds a four-column grid backed by pictures, fills it from MediaStore through loadImages, and
 * wires image taps to a single-selection rule that keeps selectedPositions, selectedUrls and the
 * adapter's selectedStates in step. The confirm button passes through a permission check before
 * submitSelection returns the chosen path with result code 9001.
 */
package com.mitetro.qqoaisc.imagepicker

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.ui.base.BaseActivity
import com.lf.camera.peachair.R

import common.data.model.bean.ImageBean
import common.dialog.util.DialogUtils
import common.util.tools.StatusBarUtil
import common.util.tools.ToastUtil
import common.util.tools.ClickUtils
import com.chad.library.adapter.base.listener.GridSpanSizeLookup

import java.io.File

class ImagePickerActivity : BaseActivity() {
    val pictures: MutableList<ImageBean> = mutableListOf()
    var adapter: ImageAdapter? = null
    /**
     * Holds at most one entry under the single-select rule and only answers whether a tapped
     * position is already selected.
     */
    var selectedPositions: MutableMap<Int, Boolean> = mutableMapOf()
    val selectedUrls: MutableList<String> = mutableListOf()

    override fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        // submitSelection runs inside the callback handed to DialogUtils.checkPermission.
        ClickUtils.setClickListener(findViewById<TextView>(R.id.tv_sure), object : ClickUtils.ClickListener {
            override fun onClick() {
                DialogUtils.checkPermission(this@ImagePickerActivity) {
                    submitSelection()
                }
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        DialogUtils.loadContainer(this, findViewById<FrameLayout>(R.id.fl_container))
        StatusBarUtil.fitStatusBar(this, findViewById<LinearLayout>(R.id.rl))
        StatusBarUtil.setStatusBar(this)
        val layoutManager = GridLayoutManager(this, 4)
        layoutManager.setOrientation(GridLayoutManager.VERTICAL)
        findViewById<RecyclerView>(R.id.rv).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.rv).setItemAnimator(null)
        adapter = ImageAdapter(this, pictures)
        findViewById<RecyclerView>(R.id.rv).setAdapter(adapter)
        // Runs after setAdapter so the notifyDataSetChanged inside loadImages reaches this
        // adapter.
        loadImages(this)
        adapter!!.setGridSpanSizeLookup(object : GridSpanSizeLookup {
            override fun getSpanSize(
                gridLayoutManager: GridLayoutManager,
                viewType: Int,
                position: Int
            ): Int {
                return when (viewType) {
                    1 -> 1
                    // Header rows span 3 of the 4 columns; every other type takes 1.
                    2 -> 3
                    4 -> 1
                    else -> 1
                }
            }
        })
        adapter!!.setOnItemChildClickListener { adapter, view, position ->
            val item = adapter.data.get(position) as ImageBean
            when (view.getId()) {
                // 单选：再次点击已选中的图片则取消选择
                R.id.iv_image -> if (selectedPositions.containsKey(position)) {
                    // Tapping the selected image again empties all three selection stores and
                    // redraws only that cell.
                    selectedPositions.clear()
                    this@ImagePickerActivity.adapter!!.clearSelection()
                    selectedUrls.clear()
                    adapter.notifyItemChanged(position)
                } else {
                    selectedPositions.clear()
                    this@ImagePickerActivity.adapter!!.clearSelection()
                    selectedUrls.clear()
                    selectedPositions.put(position, true)
                    selectedUrls.add(item.url)
                    this@ImagePickerActivity.adapter!!.setSelected(position, true)
                    // A full refresh is needed because the previously selected cell, whose
                    // position the clears above discarded, must lose its badge too.
                    adapter.notifyDataSetChanged()

                }
            }
        }
    }

    fun loadImages(context: Context): List<String>? {
        pictures.clear()
        val imagePaths: MutableList<String> = mutableListOf()
        val mainUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        // Queries every column of all external images with no filter or sort order, then reads
        // only the file path.
        val cursor = context.getContentResolver().query(mainUri, null, null, null, null)

        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                val imagePath =
                    cursor.getString(cursor.getColumnIndexOrThrow((MediaStore.Images.Media.DATA)))
                // The extension is the text after the last dot, compared in lower case: /a/b.JPG
                // gives jpg and is kept, while a path without a dot yields the whole path and is
                // skipped.
                val ext = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length)
                val lowerExt = ext.lowercase()
                if (lowerExt == "jpg" || lowerExt == "png" || lowerExt == "jpeg" || lowerExt == "bmp") {
                    val imgFile: File = File(imagePath)
                    if (imgFile.exists()) {
                        imagePaths.add(imagePath)
                    }
                }
            }
            // 转换Path至ImageBean
            for (url in imagePaths.reversed()) {
                pictures.add(ImageBean(url, 1))
            }
            adapter?.notifyDataSetChanged()
            cursor.close()
            return imagePaths
        }
        cursor?.close()
        // Returns null when the cursor is null or has no rows; the callers here ignore the
        // returned list.
        return null
    }

    private fun submitSelection() {
        if (selectedUrls.size > 0) {
            val intent: Intent = Intent()
            // Only the first URL is sent, and the single-select rule leaves at most one.
            intent.putExtra("imageUri", selectedUrls.get(0))
            setResult(9001, intent)
            finish()
        } else {
            ToastUtil.show("未选择照片")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1001 reloads the gallery only on Android 11 or later with all-files access
        // granted; otherwise it shows a toast.
        if (requestCode == 1001) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager()) {
                loadImages(this)
            } else {
                ToastUtil.show("无法使用文件权限")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_image_picker
    }
}
