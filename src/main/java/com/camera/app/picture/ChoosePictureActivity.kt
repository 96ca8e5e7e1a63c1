/*
 * Lets the user pick images from the device's MediaStore in a 4-column grid, mirrors the chosen
 * paths in a horizontal strip, and hands them to ImagePreviewActivity. loadImages fills the shared
 * pictures list and marks items whose path is already in selectedPaths, so reloadPictures on
 * onRestart keeps the selection across rescans. Taps in the grid go through onItemChildClick, and
 * deletions from the strip go through the checkedAdapter listener. Both paths update
 * selectedPaths, the strip, the counter text and the enabled state of the complete button the same
 * way.
 */
package com.camera.app.picture

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.app.ui.base.BaseLoadingActivity
import com.lf.camera.peachair.R

import common.core.model.ext.ImageItem
import common.dialog.util.DialogUtils
import common.tool.util.ClickUtils
import common.tool.util.SpUtils
import common.tool.util.StatusBarUtil
import common.tool.util.ToastUtil

import kotlinx.android.synthetic.main.activity_choose_picture.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.io.File

class ChoosePictureActivity : BaseLoadingActivity() {

    /**
     * Backing list of the grid: loadImages clears and refills this same instance, which the
     * adapter received in initView and again through setNewData.
     */
    private val pictures = mutableListOf<ImageItem?>()
    /**
     * Paths in the order they were selected; strip positions index straight into this list, which
     * the delete listener depends on.
     */
    private val selectedPaths = arrayListOf<String>()
    private var pictureAdapter: PictureAdapter? = null
    private val checkedAdapter = CheckedPictureAdapter()
    override fun getLayoutId(): Int {
        return R.layout.activity_choose_picture
    }

    override fun initView() {
        pictureAdapter = PictureAdapter(pictures).apply {
            // Rows of viewType 2 span all 4 columns and every other row takes 1. The 4 must match
            // the GridLayoutManager span count set in initData.
            setGridSpanSizeLookup { gridLayoutManager: GridLayoutManager?, viewType: Int, position: Int ->
                // 类型 2 的条目占满一行
                if (viewType == 2) {
                    return@setGridSpanSizeLookup 4
                }
                return@setGridSpanSizeLookup 1
            }
            setOnItemChildClickListener { adapter, view, position ->
                onItemChildClick(adapter, view, position)
            }
        }
        choose_picture_recycler_list.adapter = pictureAdapter
    }

    override fun initData(savedInstanceState: Bundle?) {
        SpUtils.put("isFirst", true)
        SpUtils.put("isFirst3", true)
        StatusBarUtil.setPadding(this, choose_picture_rl)
        StatusBarUtil.setTransparent(this)
        DialogUtils.showBanner(this, fl_a_container)

        // The span count of 4 has to agree with the value returned for full-width rows in the span
        // lookup in initView.
        choose_picture_recycler_list.layoutManager = GridLayoutManager(this, 4).apply { orientation = LinearLayoutManager.VERTICAL }
        choose_picture_recycler_list.itemAnimator = null
        choose_picture_recycler_checked.layoutManager = LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        choose_picture_recycler_checked.itemAnimator = null
        choose_picture_recycler_checked.adapter = checkedAdapter
        reloadPictures()
        ClickUtils.click(choose_picture_close, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                finish()
            }
        })

        ClickUtils.click(choose_picture_complete, object : ClickUtils.OnEventClickListener {
            override fun onEventClick() {
                // A selection of exactly 50 passes, and 51 or more only shows the toast.
                if (selectedPaths.size > 50) {
                    ToastUtil.show("图片不能超过50张")
                } else {
                    DialogUtils.showWaiting(this@ChoosePictureActivity) {
                        showLoading(R.string.processing_into_the)
                        GlobalScope.launch {
                            delay(1200)
                            dismissLoading()
                            val intent = Intent(this@ChoosePictureActivity, ImagePreviewActivity::class.java)
                            // The preview screen receives the paths under the "imageUriList" key,
                            // in selection order.
                            intent.putStringArrayListExtra("imageUriList", selectedPaths)
                            startActivity(intent)
                            finish()
                        }
                    }
                }
            }
        })
        checkedAdapter.setDeleteListener(object : CheckedPictureAdapter.OnDeleteListener {
            override fun delete(position: Int) {
                // A detached strip row reports -1, which would otherwise index outside
                // selectedPaths.
                if (position < 0) return
                DialogUtils.confirm(this@ChoosePictureActivity) {
                    // The grid item is found by path before removeAt, because afterwards
                    // selectedPaths[position] would name another entry; the !! requires that the
                    // path is still present in pictures.
                    pictures.lastOrNull { it?.path == selectedPaths[position] }!!.isChecked = false
                    // A full refresh is used because the grid position of the unchecked item is
                    // not known here.
                    pictureAdapter!!.notifyDataSetChanged()
                    selectedPaths.removeAt(position)
                    checkedAdapter.setList(selectedPaths)
                    findViewById<TextView>(R.id.choose_picture_selected_quantity).text = "${selectedPaths.size}"
                    // The complete button stays enabled only while at least one path is selected.
                    choose_picture_complete.isEnabled = selectedPaths.size > 0
                }
            }
        })
    }

    @SuppressLint("CheckResult")
    fun reloadPictures() {
        // The returned path list is ignored; only the side effect of rebuilding pictures is used.
        loadImages(this)
        pictureAdapter?.setNewData(pictures)
    }


    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast relies on every entry in the grid's data being a non-null ImageItem, which is
        // all that loadImages adds.
        val item: ImageItem = adapter.data[position] as ImageItem
        when (view.id) {
            R.id.item_camera_image -> {
                openCameraWithPermission()
            }
            R.id.item_image -> {
                // Toggling flips the flag and then adds or removes the path, so a second tap on
                // the same cell undoes the first.
                item.isChecked = !item.isChecked
                if (item.isChecked) {
                    selectedPaths.add(item.path)
                } else {
                    // remove drops the first entry equal to the path, which is the only one
                    // because a path is added only when its item turns checked.
                    selectedPaths.remove(item.path)
                }
                // Only this cell is rebound here, unlike the delete path, because its position is
                // known.
                pictureAdapter?.notifyItemChanged(position)
                checkedAdapter.setList(selectedPaths)
                if (selectedPaths.size > 0) {
                    // New paths are appended, so scrolling to size - 1 brings the newest thumbnail
                    // into view.
                    choose_picture_recycler_checked.smoothScrollToPosition(selectedPaths.size - 1)
                    choose_picture_complete.isEnabled = true
                } else {
                    choose_picture_complete.isEnabled = false
                }
                findViewById<TextView>(R.id.choose_picture_selected_quantity).text = "${selectedPaths.size}"
            }
        }
    }

    /**
     * 权限
     */
    @SuppressLint("CheckResult")
    fun openCameraWithPermission() {
        // Opening the camera is passed as the callback to DialogUtils.requestPermission, with
        // request code 1.
        DialogUtils.requestPermission(this, DialogUtils.permissions(), 1) {
            openCamera()
        }
    }

    /**
     * 加载相册照片
     */
    @SuppressLint("Recycle")
    private fun loadImages(context: Context): List<String>? {
        // The list is cleared before the query, so an empty or failed query leaves the grid empty.
        pictures.clear()
        // 扫描图片
        val filePaths = mutableListOf<String>()
        val imageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver: ContentResolver = context.contentResolver
        // Null projection, selection and sort order ask for every column of every image row in the
        // provider's default order.
        val cursor: Cursor? = contentResolver.query(imageUri, null, null, null, null)
        cursor?.use {
            // An empty cursor returns null; `use` still closes the cursor on this early return.
            if (it.count <= 0) {
                return null
            }
            while (it.moveToNext()) {
                val path = it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
                // 取文件后缀
                val suffix = path.substring(path.lastIndexOf(".") + 1, path.length).lowercase()
                when (suffix) {
                    "jpg", "jpeg", "png", "bmp" -> {
                        // Rows whose file no longer exists on disk are dropped.
                        if (File(path).exists()) {
                            filePaths.add(path)
                        }
                    }
                }
            }
            // The cursor order is reversed, so the last row returned shows first. Every entry is
            // built with type 1, never the full-width type 2, and checked if its path is selected.
            filePaths.reversed().forEach { 
                val imageItem = ImageItem(it, 1)
                // Re-marking from selectedPaths keeps checks visible after a rescan, since every
                // ImageItem is created fresh.
                imageItem.isChecked = it in selectedPaths
                pictures.add(imageItem)
            }
            // The returned list keeps cursor order, unlike pictures, which is reversed.
            return filePaths
        }
        return null
    }


    override fun onRestart() {
        super.onRestart()
        // Rescanning on return lets images added while the activity was stopped, for example by
        // CameraActivity, appear in the grid.
        reloadPictures()
    }

    fun openCamera() {
        val intent = Intent(this, CameraActivity::class.java)
        // CameraActivity is started with the extra "isTake" set to true.
        intent.putExtra("isTake", true)
        startActivity(intent)
    }
}
