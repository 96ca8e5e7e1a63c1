/*
 * Lists device images from the MediaStore in a four-column grid, lets the user pick one photo or
 * take a new one, and then opens the editor screen chosen by the type extra. initData reads the
 * intent, builds the grid and fills it through queryImages. Taps go through onItemChildClick,
 * which keeps the activity's selected map and selectedUrls in step with the adapter's marks. A
 * camera result is written to the media store, the list reloads after a delay and position 1 is
 * marked. goNext reads selectedUrls[0], starts the editor and finishes this screen.
 */
package com.valberex.editor.ui.gallery

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.app.ui.base.BaseActivity
import com.camera.app.ui.ComicCameraActivity
import com.valberex.editor.result.CartoonEditActivity
import com.valberex.editor.result.EditActivityC
import com.valberex.editor.result.EditActivityF
import com.valberex.editor.result.EditActivityG
import com.valberex.editor.result.EditActivityH
import com.valberex.editor.ui.result.ImageEditActivity
import com.lf.camera.peachair.R

import lib.core.base.ui.bean.PhotoBean
import lib.core.base.ui.dialog.AgePickerDialog
import com.chad.library.adapter.base.listener.GridSpanSizeLookup
import lib.helper.common.DialogUtils
import lib.utils.common.StatusBarUtil
import lib.utils.common.ToastUtil
import lib.utils.common.ClickUtils

import java.io.File

import org.greenrobot.eventbus.EventBus

/**
 * 照片选择页：选择一张照片或拍照后进入对应的编辑页面。
 */
class PhotoSelectActivity : BaseActivity() {
    // region fields
    val viewCache = mutableMapOf<Int, View>()
    /**
     * Passed to the adapter's constructor and refilled by queryImages; index 0 holds the type 4
     * head item, so photos start at position 1.
     */
    val items = mutableListOf<PhotoBean>()
    /**
     * Position-keyed single selection; after any tap or camera result it holds at most one key.
     */
    var selected = mutableMapOf<Int, Boolean>()
    /**
     * Filled only on the type 7 camera path.
     */
    val extraPaths = mutableListOf<String>()
    /**
     * goNext hands element 0 to the editor; when the list is empty it shows a toast instead.
     */
    val selectedUrls = mutableListOf<String>()
    var adapter: PhotoGridAdapter? = null
    var ageDialog: AgePickerDialog? = null
    /**
     * Request code for the camera activity; onActivityResult handles only results that carry it.
     */
    val requestCode = 1
    /**
     * Read from the type extra; it also serves as the adapter's displayMode and picks the editor
     * in goNext.
     */
    var type = 1
    /**
     * When true, a camera tap and every goNext branch except type 4 post the string event to
     * EventBus.
     */
    var cameraToGallery = false
    // endregion

    override fun getLayoutId(): Int {
        return R.layout.activity_photo_select
    }

    /**
     * Item type 2 gets span 3 and every other type gets span 1. With the 4-column grid from
     * initData, a type 2 row takes three columns.
     */
    class PhotoSpanSizeLookup : GridSpanSizeLookup {
        override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
            // The type 4 head row falls to the else branch and takes one column.
            return when (viewType) {
                1 -> 1
                2 -> 3
                else -> 1
            }
        }
    }

    /**
     * Single choice. Tapping the selected photo clears the selection; tapping another replaces it.
     * Deselecting only changes the tapped cell, but selecting must also repaint the old cell, so
     * the whole list is refreshed.
     */
    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The listener's adapter is a wildcard BaseQuickAdapter, so the row must be cast to
        // PhotoBean to read its url.
        val bean = adapter.data[position] as PhotoBean
        when (view.id) {
            R.id.iv_select -> {
                // Because selection is single, the map holds this position only if it is the
                // currently selected cell.
                if (selected.containsKey(position)) {
                    selected.clear()
                    this.adapter!!.clearSelections()
                    selectedUrls.clear()
                    adapter.notifyItemChanged(position)
                } else {
                    selected.clear()
                    this.adapter!!.clearSelections()
                    selectedUrls.clear()
                    selected[position] = true
                    selectedUrls.add(bean.url)
                    this.adapter!!.setSecondarySelected(position, true)
                    adapter.notifyDataSetChanged()
                }
            }
            // The EventBus post comes before the permission request, so it fires whether or not
            // the camera ever opens.
            R.id.ll_camera -> {
                if (cameraToGallery) {
                    EventBus.getDefault().post("111")
                }
                checkCameraPermission()
            }
        }
    }

    override fun initView() {
        DialogUtils.showInContainer(this, findViewCached(R.id.fl_container) as FrameLayout)
        (findViewCached(R.id.iv_close) as ImageView).setOnClickListener { finish() }
        ClickUtils.setOnClick(findViewCached(R.id.tv_sure) as TextView, object : ClickUtils.OnClickCallback {
            override fun onClick() {
                // goNext runs inside the callback given to DialogUtils.showThenRun, not directly
                // on the click.
                DialogUtils.showThenRun(this@PhotoSelectActivity) { goNext() }
            }
        })
    }

    override fun initData(bundle: Bundle?) {
        StatusBarUtil.fitStatusBar(this, findViewCached(R.id.rl) as LinearLayout)
        StatusBarUtil.setup(this)
        // Without the extra, type stays 1, which goNext routes to CartoonEditActivity.
        type = intent.getIntExtra("type", 1)
        cameraToGallery = intent.getBooleanExtra("isCameraToGallery", false)
        val gridLayoutManager = GridLayoutManager(this, 4)
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        (findViewCached(R.id.rv) as RecyclerView).layoutManager = gridLayoutManager
        (findViewCached(R.id.rv) as RecyclerView).itemAnimator =null
        adapter = PhotoGridAdapter(this, items, type)
        (findViewCached(R.id.rv) as RecyclerView).adapter = adapter
        // Called after the adapter is attached, so the notifyDataSetChanged inside queryImages
        // reaches it; the span lookup and listener are set right after.
        reloadImages()
        adapter!!.setGridSpanSizeLookup(PhotoSpanSizeLookup())
        adapter!!.setOnItemChildClickListener { quickAdapter: BaseQuickAdapter<*,*>, view: View, position: Int ->
            onItemChildClick(quickAdapter, view, position)
        }
    }

    /**
     * 重新加载图片列表
     */
    @SuppressLint("CheckResult")
    fun reloadImages() {
        // The returned path list is discarded; only the refill of items and the adapter refresh
        // matter here.
        queryImages(this)
    }

    /**
     * 请求权限，并在回调中打开相机
     */
    @SuppressLint("CheckResult")
    fun checkCameraPermission() {
        // openCamera runs only from this callback, so the camera launch waits on the permission
        // request.
        DialogUtils.requestPermissions(this, DialogUtils.cameraPermissions(), 1) { openCamera() }
    }

    /**
     * 处理拍照返回的图片：写入媒体库、刷新列表并选中该图片
     */
    override fun onActivityResult(requestCode: Int,resultCode: Int,data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only openCamera results that come back RESULT_OK with data; a missing imageUri
        // extra makes the result be ignored.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            val photoPath = data.getStringExtra("imageUri")
            if (photoPath != null) {
                // On OPPO or Xiaomi devices at Android Q or later, the MediaStore insert is
                // skipped; everywhere else the path is inserted as an image/png row and any
                // exception is swallowed.
                if (Build.MANUFACTURER.uppercase() != "OPPO" || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    if (Build.MANUFACTURER.uppercase() != "XIAOMI" || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        try {
                            val contentValues = ContentValues()
                            contentValues.put(MediaStore.Images.ImageColumns.DATA, photoPath)
                            contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
                            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                        } catch (e: Exception) {}
                    }
                }
                // The scan broadcast is sent on every device, whether or not the insert ran.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$photoPath")))
                // The reload runs one second later on this thread's looper, after the selection
                // below is set, so the reload's notifyDataSetChanged repaints the marked cell.
                Handler().postDelayed({ this.reloadImages() }, 1000)
                adapter!!.clearSelections()
                selected.clear()
                extraPaths.clear()
                selectedUrls.clear()
                // Position 1 is the first photo after the head item at 0; the mark is keyed by
                // position, so it shows on whichever image the reload places there. With type 3,
                // photoPath goes into selectedUrls and secondarySelection[1] is marked.
                selected[1] = true
                if (type == 7) {
                    extraPaths.add(photoPath)
                    // Type 7 marks primarySelection, which the adapter reads only when displayMode
                    // is 17.
                    adapter!!.setPrimarySelected(1, true)
                    (findViewCached(R.id.tv_sure) as TextView).text = "下一步1/2"
                } else {
                    selectedUrls.add(photoPath)
                    adapter!!.setSecondarySelected(1, true)
                    (findViewCached(R.id.tv_sure) as TextView).text = "下一步"
                }
                adapter?.notifyItemChanged(1)
            }
        }
    }

    /**
     * 查询图片列表
     *
     * @param context 上下文对象
     * @return 图片路径列表，没有查到图片时返回null
     */
    fun queryImages(context: Context): List<String>? {
        // Rebuilds the list from scratch: it clears everything, then puts the type 4 head item at
        // index 0.
        items.clear()
        items.add(PhotoBean(4))
        val imagePaths: MutableList<String> = ArrayList()
        // A null projection, selection and sort order return all columns of every external image
        // row, in the provider's default order.
        val cursor: Cursor? = context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                val path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA))
                // Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the
                // whole path is taken and fails the check. For example, /x/a.JPG yields JPG, which
                // lowercases to jpg and is kept if the file exists.
                val extension = path.substring(path.lastIndexOf(".") + 1, path.length)
                // Other extensions are skipped; matching ones are kept only if the file still
                // exists on disk.
                if (extension.lowercase() != "jpg" && extension.lowercase() != "png" && extension.lowercase() != "jpeg" && extension.lowercase() != "bmp") {
                } else if (File(path).exists()) {
                    imagePaths.add(path)
                }
            }
            cursor.close()
            // Rows are added in reverse cursor order, each as a type 1 item.
            for (path in imagePaths.reversed()) {
                items.add(PhotoBean(path, 1))
            }
            adapter?.notifyDataSetChanged()
            return imagePaths
        }
        // Reached when the query returns null or no rows: items then holds only the head item, and
        // the adapter is not notified here.
        cursor?.close()
        return null
    }

    /**
     * 打开相机界面，启动[ComicCameraActivity]进行拍照操作。
     * 通过startActivityForResult方式启动相机并等待返回结果。
     * 使用Intent携带"isTake"参数。
     */
    fun openCamera() {
        startActivityForResult(Intent(this, ComicCameraActivity::class.java).apply { putExtra("isTake", true) }, requestCode)
    }

    /**
     * 处理用户确认后的跳转逻辑
     *
     * 根据type跳转到对应的编辑页面，type为4时先弹出年龄选择框。
     * 跳转后结束当前Activity，并在从相机进入时发送EventBus通知。
     * 未选择照片时给出提示。
     */
    fun goNext() {
        // Only selectedUrls is checked; the types listed below start an editor with its first
        // entry, and any other type does nothing.
        if (selectedUrls.size > 0) {
            when (type) {
                1 -> {
                    startActivity(Intent(this, CartoonEditActivity::class.java).apply { putExtra("type", this@PhotoSelectActivity.type)
                        putExtra("imageUri", selectedUrls[0]) })
                    finish()
                    if (cameraToGallery) EventBus.getDefault().post("111")
                }
                2, 3, 6, 11, 12, 23, 25 -> {
                    startActivity(Intent(this, EditActivityG::class.java).apply { putExtra("type", this@PhotoSelectActivity.type)
                        putExtra("imageUri", selectedUrls[0]) })
                    finish()
                    if (cameraToGallery) EventBus.getDefault().post("111")
                }
                4 -> {
                    // The dialog is created once and reused; each confirm press sets the listener
                    // again.
                    if (ageDialog == null) ageDialog = AgePickerDialog(this)
                    ageDialog!!.setOnAgeSelectedListener(object : AgePickerDialog.OnAgeSelectedListener {
                        // This branch finishes from the age callback and posts no EventBus event.
                        override fun onAgeSelected(age: Int) {
                            startActivity(Intent(this@PhotoSelectActivity, EditActivityG::class.java).apply { putExtra("type", this@PhotoSelectActivity.type)
                                putExtra("imageUri", selectedUrls[0]); putExtra("target_age", age) })
                            finish()
                        }
                    })
                    ageDialog!!.show()
                }
                5, 9 -> {
                    startActivity(Intent(this, EditActivityF::class.java).apply { putExtra("type", this@PhotoSelectActivity.type)
                        putExtra("imageUri", selectedUrls[0]) })
                    finish()
                    if (cameraToGallery) EventBus.getDefault().post("111")
                }
                8 -> {
                    startActivity(Intent(this, EditActivityC::class.java).apply { putExtra("type", this@PhotoSelectActivity.type)
                        putExtra("imageUri", selectedUrls[0]) })
                    finish()
                    if (cameraToGallery) EventBus.getDefault().post("111")
                }
                10 -> {
                    startActivity(Intent(this, ImageEditActivity::class.java).apply { putExtra("type", this@PhotoSelectActivity.type)
                        putExtra("imageUri", selectedUrls[0]) })
                    finish()
                    if (cameraToGallery) EventBus.getDefault().post("111")
                }

                13 -> {
                    startActivity(Intent(this, EditActivityH::class.java).apply { putExtra("type", this@PhotoSelectActivity.type)
                        putExtra("imageUri", selectedUrls[0]) })
                    finish()
                    if (cameraToGallery) EventBus.getDefault().post("111")
                }
            }
        } else {
            ToastUtil.show("未选择照片")
        }
    }

    fun findViewCached(id: Int): View? {
        // Caches found views by id; a null lookup is not cached, so a missing id is searched again
        // on every call.
        var view = viewCache[id]
        return if (view == null) {
            view = findViewById<View>(id)
            if (view == null) {
                null
            } else {
                viewCache[id] = view
                view
            }
        } else view
    }
}
