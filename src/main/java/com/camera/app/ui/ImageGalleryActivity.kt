/*
 * Shows device images in a four-column grid, lets the user pick one, and sends it on to a crop or
 * editing screen. initData reads the launch extras, builds the grid and adapter, and asks for
 * storage permission; that permission callback runs loadImages, which fills imageBeans from
 * MediaStore. Taps on grid items update selectedMap, selectedUris and the adapter's own selection
 * together, so at most one image is picked. The camera cell starts a capture screen for a result,
 * and onActivityResult makes the returned path the only selection and reloads the list. The
 * confirm button reads selectedUris and picks the next screen from type.
 */
package com.camera.app.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.mitetro.qqoaisc.crop.CropActivity
import com.app.ui.base.BaseLoadingActivity
import com.bramerel.editor.gallery.adapter.ImageGalleryAdapter
import com.lf.camera.peachair.R
import com.data.bean.ImageBean

import util.dialog.core.DialogUtils
import util.common.core.ClickUtils
import util.common.core.StatusBarUtil
import util.common.core.ToastUtil

import com.chad.library.adapter.base.listener.GridSpanSizeLookup

import java.io.File
import java.util.Locale

import org.greenrobot.eventbus.EventBus

class ImageGalleryActivity : BaseLoadingActivity() {
    /**
     * Defaults to 1 but is replaced in initData by the "type" extra; it selects the confirm target
     * and is passed to the adapter.
     */
    var type = 1
    var fromCamera = false
    private val imageBeans = mutableListOf<ImageBean>()
    var adapter: ImageGalleryAdapter? = null
    /**
     * Tags the camera launch in openCamera so onActivityResult can tell that result apart from
     * permission results.
     */
    private val requestCode = 1
    /**
     * Keyed by adapter position; every tap clears it first, so it never holds more than one entry.
     */
    var selectedMap: MutableMap<Int, Boolean> = LinkedHashMap()
    val extraPaths: MutableList<String> = ArrayList()
    val selectedUris: MutableList<String> = ArrayList()

    override fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        ClickUtils.setOnClick(findViewById<TextView>(R.id.tv_sure), object : ClickUtils.OnClickCallback {
            override fun onClick() {
                // Only the first URI is used; because selection is single, it is the picked image.
                // An empty list shows a toast and stays on this screen.
                if (selectedUris.size > 0)
                when (type) {
                    // Types 11 and 12 both open CropActivity and differ only in the crop_type
                    // extra passed, 1 or 9.
                    11 -> {
                        val intent = Intent(this@ImageGalleryActivity, CropActivity::class.java)
                        intent.putExtra("crop_type", 1)
                        intent.putExtra("imageUri", selectedUris[0])
                        startActivity(intent)
                        finish()
                    }
                    12 -> {
                        val intent = Intent(this@ImageGalleryActivity, CropActivity::class.java)
                        intent.putExtra("crop_type", 9)
                        intent.putExtra("imageUri", selectedUris[0])
                        startActivity(intent)
                        finish()
                    }
                    else ->{
                        val intent = Intent(this@ImageGalleryActivity, PictureHcTTBaseActivity::class.java)
                        intent.putExtra("type", type)
                        intent.putExtra("imageUri", selectedUris[0])
                        startActivity(intent)
                        finish()
                        // Posted after finish(), and only when the screen was opened from the
                        // camera.
                        if (fromCamera) EventBus.getDefault().post("111")
                    }
                }
                else  ToastUtil.show("未选择照片")
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtil.fitStatusBar(this, findViewById<LinearLayout>(R.id.rl))
        StatusBarUtil.applyStyle(this)
        type = intent.getIntExtra("type", 1)
        fromCamera = intent.getBooleanExtra("isCameraToGallery", false)
        val gridLayoutManager = GridLayoutManager(this, 4)
        // The four columns fill row by row and the grid scrolls vertically.
        gridLayoutManager.orientation = GridLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.rv).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.rv).itemAnimator = null
        adapter = ImageGalleryAdapter(this, imageBeans, type)
        findViewById<RecyclerView>(R.id.rv).adapter = adapter
        requestStoragePermission()
        adapter?.setGridSpanSizeLookup(GallerySpanSizeLookup())
        // Both branches depend on the clicked child's view id, so taps elsewhere in the cell do
        // nothing.
        adapter?.setOnItemChildClickListener { baseQuickAdapter: BaseQuickAdapter<*, *>, view: View, position: Int ->
            val imageBean = baseQuickAdapter.data[position] as ImageBean
            when (view.id) {
                R.id.ll_camera -> {
                    if (fromCamera) EventBus.getDefault().post("111")
                    requestCameraPermission()
                }
                R.id.iv_img -> {
                    // Tapping the already selected cell clears the selection, leaving nothing
                    // picked, so only that cell needs redrawing.
                    if (selectedMap.containsKey(position)) {
                        selectedMap.clear()
                        adapter!!.clearSelection()
                        selectedUris.clear()
                        baseQuickAdapter.notifyItemChanged(position)
                    } else {
                        // Selecting a new cell first clears any old choice; a full refresh then
                        // redraws both the previously selected cell and the new one.
                        selectedMap.clear()
                        adapter!!.clearSelection()
                        selectedUris.clear()
                        selectedMap[position] = true
                        selectedUris.add(imageBean.url)
                        adapter!!.setSelected(position, true)
                        baseQuickAdapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_image_gallery

    @SuppressLint("CheckResult")
    fun requestStoragePermission() {
        DialogUtils.checkPermission(this, DialogUtils.storagePermissions(), 2) {
            loadImages(this)
        }
    }

    @SuppressLint("CheckResult")
    fun requestCameraPermission() {
        DialogUtils.checkPermission(this, DialogUtils.cameraPermissions(), 1) {
            openCamera()
        }
    }

    override fun onActivityResult(reqCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(reqCode, resultCode, data)
        // Only a successful camera result that carries data is handled; a cancelled capture leaves
        // the current selection unchanged.
        if (reqCode == requestCode && resultCode == Activity.RESULT_OK && data != null) {
            data.getStringExtra("imageUri")?.let { path ->
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://$path")
                    )
                )
                // The list is reloaded one second after the scan broadcast is sent, through the
                // same permission check used at startup.
                Handler().postDelayed({ requestStoragePermission() }, 1000)
                // All four selection stores are emptied before the new path is added, so exactly
                // one entry remains.
                adapter!!.clearSelection()
                selectedMap.clear()
                extraPaths.clear()
                selectedUris.clear()
                // The selection is set at the fixed position 1, not looked up from the path. The
                // returned path becomes the only entry, so the confirm button uses the new photo.
                selectedMap[1] = true
                selectedUris.add(path)
                adapter!!.setSelected(1, true)
                adapter?.notifyItemChanged(1)
            }
        }
        // Permission results come back through this callback as well; when the code matches, the
        // image list is loaded again.
        if (reqCode == DialogUtils.permissionRequestCode()) {
            DialogUtils.onPermissionResult {
                loadImages(this)
            }
        }
    }

    @SuppressLint("Recycle")
    fun loadImages(context: Context): List<String>? {
        // Runs first, so a null or empty cursor returns with the list already cleared.
        imageBeans.clear()
        val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        val imagePaths = ArrayList<String>()
        val cursor = contentResolver.query(contentUri, null, null, null, null)
        if (cursor == null || cursor.count <= 0) {
            cursor?.close()
            return null
        }
        while (cursor.moveToNext()) {
            val path =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))   //获取图片路径
            // Takes the text after the last dot and lowercases it, e.g. "/sdcard/a.JPG" gives
            // "jpg". A path with no dot gives lastIndexOf -1, so the whole path is used.
            val extension = path.substring(path.lastIndexOf(".") + 1, path.length)
                .lowercase(Locale.getDefault())
            // A row is kept only if its extension is jpg, png, jpeg or bmp and the file still
            // exists on disk.
            if (("jpg" != extension && "png" != extension &&
                        "jpeg" != extension && "bmp" != extension) || !File(path).exists()
            ) {
                continue
            }
            imagePaths.add(path)
        }
        cursor.close()
        // Beans are added in reverse cursor order, each with view type 1, which the span lookup
        // gives one cell.
        for (imagePath in imagePaths.reversed()) {
            imageBeans.add(ImageBean(imagePath, 1))
        }
        adapter?.notifyDataSetChanged()
        return imagePaths
    }

    fun openCamera() {
        val intent = Intent(this, ComicCameraActivity::class.java)
        intent.putExtra("isTake", true)
        // Uses requestCode so onActivityResult can read the returned "imageUri" extra.
        startActivityForResult(intent, requestCode)
    }

    /**
     * Set on the adapter in initData, so each item's width in the grid follows its view type.
     */
    class GallerySpanSizeLookup : GridSpanSizeLookup {
        // An item of type 2 fills the whole row of four columns; every other item takes one cell
        override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
            return if (viewType == 1){
                1
            }else if (viewType==2){
                4
            }
            else 1
        }
    }
}
