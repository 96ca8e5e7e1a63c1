/*
 * Lets the user pick two to six local images and passes their file paths to PuzzleActivity. The
 * grid adapter is built over imageList. A storage permission request, made at start and again on
 * every onRestart, refills imageList from MediaStore through queryLocalImages and hands it to that
 * adapter. selectedPaths is the shared selection state: grid check toggles add and remove paths,
 * the horizontal strip and the count label mirror it, the strip's delete listener unchecks the
 * matching grid cell, and rebuilt cells read their checked flag from it. When PuzzleActivity
 * returns RESULT_OK for requestCode, this screen finishes as well.
 */
package com.camera.app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.gallery.bean.ImageBean
import com.lf.camera.peachair.R
import com.app.ui.base.BaseLoadingActivity
import com.bramerel.editor.puzzle.adapter.CheckedImageAdapter
import com.bramerel.editor.puzzle.adapter.ImageGridAdapter

import core.permission.dialog.DialogUtils
import core.util.common.ClickUtils
import core.util.common.StatusBarUtil
import core.util.common.ToastUtil

import kotlinx.android.synthetic.main.activity_choose_picture_tt.*
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.io.File

class ChoosePictureTTBaseActivity : BaseLoadingActivity() {
    /**
     * Backing list handed to ImageGridAdapter; queryLocalImages clears and refills it in place,
     * then the permission callback passes it to setList.
     */
    private val imageList: MutableList<ImageBean> = ArrayList()
    /**
     * Only the value held when initRecyclerView runs reaches the adapter; initData overwrites it
     * from the "type" extra.
     */
    private var imageType = 1
    private var gridAdapter: ImageGridAdapter? = null
    private val checkedAdapter: CheckedImageAdapter = CheckedImageAdapter()
    /**
     * Paths in the order they were checked; the strip, the count label and the puzzle intent all
     * read this list.
     */
    private val selectedPaths = arrayListOf<String>()
    /**
     * Sent with the PuzzleActivity launch and matched again in onActivityResult.
     */
    private val requestCode = 0x02

    /**
     * 初始化 RecyclerView
     */
    private fun initRecyclerView() {
        // 初始化适配器
        gridAdapter = ImageGridAdapter(imageList, imageType)
        // The grid has 4 columns, so a cell of view type 2 spans 3 of them and every other type
        // spans 1.
        gridAdapter!!.setGridSpanSizeLookup { gridLayoutManager: GridLayoutManager, viewType: Int, position: Int ->
            when (viewType) {
                1 -> 1
                2 -> 3
                else -> 1
            }
        }
        // The decode and height checks run before the view id test, so they apply to any child
        // click, not only the check box.
        gridAdapter!!.setOnItemChildClickListener { adapter, view, position ->
                val img = adapter.data[position] as ImageBean
                // 图片消毒 +尺寸判断
                val bitmap = BitmapFactory.decodeFile(img.url)
                if (bitmap == null) {
                    ToastUtil.showLong("该图片显示错误，请选择其他图片")
                    return@setOnItemChildClickListener
                }
                // Only height is limited: a 4000x3000 landscape photo passes (3000 is not above
                // 3000), while a 3000x4000 portrait photo is rejected.
                if (bitmap.height > 3000) {
                    ToastUtil.showLong("该图片过大，请选择其他图片")
                    return@setOnItemChildClickListener
                }
                if (view.id == R.id.ll_home_check) {
                    // Checking appends the path to the end; unchecking removes it, so the strip
                    // keeps selection order.
                    img.isChecked = !img.isChecked
                    if (img.isChecked) {
                        selectedPaths.add(img.url)
                    } else {
                        selectedPaths.remove(img.url)
                    }
                    gridAdapter!!.notifyItemChanged(position)
                    checkedAdapter.setList(selectedPaths)
                    if (selectedPaths.size > 0) {
                        // Guarded because an empty list would give position -1; otherwise it
                        // scrolls to the newest pick.
                        choose_picture_recycler_checked.smoothScrollToPosition(selectedPaths.size - 1)
                    }
                    choose_picture_selected_quantity.text = selectedPaths.size.toString()
                }

        }
        // 设置适配器到 RecyclerView
        choose_picture_recycler_list.adapter = gridAdapter
    }

    @SuppressLint("CheckResult")
    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtil.fitTitleBar(this, choose_picture_rl)
        StatusBarUtil.immersive(this)
        // 初始化变量
        imageType = intent.getIntExtra("type", 1)
        val isCameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)
        handleCameraToGallery(isCameraToGallery)
        // 设置 RecyclerView 布局管理器
        choose_picture_recycler_list.layoutManager = GridLayoutManager(this, 4).apply {
            orientation = GridLayoutManager.VERTICAL
        }
        // With no item animator, notifyItemChanged redraws a cell without the default change
        // animation.
        choose_picture_recycler_list.itemAnimator = null
        choose_picture_recycler_checked.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        choose_picture_recycler_checked.itemAnimator = null
        choose_picture_recycler_checked.adapter = checkedAdapter
        requestStoragePermission()
        // 添加点击事件处理
        ClickUtils.setOnSingleClickListener(choose_picture_close, object : ClickUtils.OnSingleClickListener {
            override fun onSingleClick() {
                finish()
            }
        })
        ClickUtils.setOnSingleClickListener(choose_picture_start_puzzle, object : ClickUtils.OnSingleClickListener {
            override fun onSingleClick() {
                // Accepts 2 to 6 paths inclusive; any other count only shows a toast.
                when {
                    selectedPaths.size < 2 -> ToastUtil.showLong("请选择至少2张图片")
                    selectedPaths.size > 6 -> ToastUtil.showLong("图片不能超过6张")
                    else -> {
                        // 加载提示文字资源
                        showLoading(R.string.loading_processing)
                        // Waits 1200 ms with the loading dialog up, then dismisses it and starts
                        // PuzzleActivity; the coroutine is not tied to this activity's lifecycle.
                        GlobalScope.launch {
                            delay(1200)
                            dismissLoading()
                            startActivityForResult(
                                Intent(this@ChoosePictureTTBaseActivity, PuzzleActivity::class.java).apply {
                                    // The extra holds file paths from the MediaStore DATA column,
                                    // under the key imageUriList.
                                    putStringArrayListExtra("imageUriList", selectedPaths)
                                },
                                requestCode
                            )
                        }
                    }
                }
            }
        })

        checkedAdapter.setOnDeleteListener(object :CheckedImageAdapter.OnDeleteListener{
            override fun delete(position: Int) {
                // The path is read before removeAt, while position still points at it. A path no
                // longer in imageList (its photo was removed) has no cell to clear.
                val image = imageList.find { it.url == selectedPaths[position] }
                image?.isChecked = false
                // The grid position of the image is not known here, so the whole grid is redrawn.
                gridAdapter!!.notifyDataSetChanged()
                selectedPaths.removeAt(position)
                checkedAdapter.setList(selectedPaths)
                choose_picture_selected_quantity.text = selectedPaths.size.toString()
            }
        })
    }

    // 请求存储权限
    @SuppressLint("CheckResult")
    private fun requestStoragePermission() {
        // The callback rebuilds imageList and gives it to the grid; the safe call makes it a no-op
        // if the grid adapter is still null.
        DialogUtils.requestPermission(this, DialogUtils.storagePermissions(), 2) { // 请求相册权限
            queryLocalImages(this)
            gridAdapter?.setList(imageList)
        }
    }

    @SuppressLint("Recycle")
    open fun queryLocalImages(context: Context): List<String>? {
        // Cleared first so repeated queries do not duplicate entries; rebuilt cells keep their
        // selection from selectedPaths.
        imageList.clear()
        val imagePaths = mutableListOf<String>()
        val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver: ContentResolver = context.contentResolver
        // Null projection, selection and sort order: all columns of every image row, in the
        // provider's default order.
        val cursor = contentResolver.query(contentUri, null, null, null, null)
        // With no cursor or no rows, imageList stays empty and null is returned.
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val imagePath =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) // 获取图片的完整路径
                // Text after the last dot; with no dot, lastIndexOf gives -1 and the whole path is
                // used, which matches no listed type. Example: "/a/b.JPG" gives "JPG", lowercased
                // to "jpg".
                val extension = imagePath.substring(imagePath.lastIndexOf(".") + 1, imagePath.length)
                when (extension.lowercase()) {
                    "bmp", "jpeg", "jpg", "png" -> {
                        // Drops rows whose file no longer exists on disk.
                        if (File(imagePath).exists())
                            imagePaths.add(imagePath)
                    }
                    else -> {}
                }
            }
            // Reversed so the cursor's last rows appear first in the grid; a path that is already
            // selected comes back checked.
            imagePaths.reversed().forEach {
                imageList.add(ImageBean(it, 1).apply { isChecked = it in selectedPaths })
            }
            cursor.close()
            return imagePaths
        }
        cursor?.close()
        return null
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_choose_picture_tt
    }

    private fun handleCameraToGallery(isCameraToGallery: Boolean) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Closes this screen only for an OK result from the puzzle launch.
        if (resultCode == Activity.RESULT_OK && requestCode == this.requestCode) {
            finish();
        }
    }

    override fun initView() {
        initRecyclerView()
    }

    /**
     * Requeries on return, so images added or deleted while away show up and the current selection
     * is kept.
     */
    override fun onRestart() {
        super.onRestart()
        requestStoragePermission()
    }
}
