/*
 * Crops one image, given as a path in the "imageUri" extra, either as a single region (crop_type
 * 1) or as a nine-part grid (crop_type 9), then saves the result. initData reads the extras, sets
 * the title and wires the save and back buttons. It also defers the crop view setup with post. On
 * save, the bitmaps from crop_view are each written through BitmapSaver and announced to the media
 * scanner. Then they are recycled and the loading dialog is shown.
 */
package com.mitetro.qqoaisc.crop

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.lf.camera.peachair.R
import com.app.ui.base.BaseLoadingActivity

import core.ui.widget.dialog.loading.LoadingDialog
import core.util.common.BitmapSaver
import core.util.common.ClickUtils
import core.util.common.StatusBarUtil
import core.util.common.ToastUtil

import kotlinx.android.synthetic.main.activity_crop.*

class CropActivity : BaseLoadingActivity() {
    private var cropType = 1
    private var imageUri = ""

    override fun initData(bundle: Bundle?) {
        StatusBarUtil.fitTitleBar(this, rl_top)
        StatusBarUtil.immersive(this)
        cropType = intent.getIntExtra("crop_type", 1)
        // Throws if the extra is absent.
        imageUri = intent.getStringExtra("imageUri")!!

        // Any other type leaves the title from the layout.
        when (cropType) {
            1 -> tv_title.text = "裁剪"
            9 -> tv_title.text = "九宫格裁剪"
        }

        // Queued on the view's message queue, so the type and path are applied after initData
        // returns and the view is attached.
        crop_view.post {
            initCropView()
        }

        ClickUtils.setOnSingleClickListener(iv_button_save, object : ClickUtils.OnSingleClickListener {
            override fun onSingleClick() {
                onSaveClicked()
            }
        })
        iv_back.setOnClickListener { onBackClicked(it) }
    }

    private fun initCropView() {
        crop_view.setCropType(cropType)
        crop_view.setImagePath(imageUri)
    }

    private fun onSaveClicked() {
        saveCroppedBitmaps()
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    override fun initView() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_crop
    }

    private var loadingDialog: LoadingDialog? = null
    private fun saveCroppedBitmaps() {
        // Types other than 1 and 9 save nothing and show no message.
        when(cropType){
            1->{ val bitmap = crop_view.getCropBitmap()
                if (bitmap != null) {
                    saveBitmap(bitmap)
                    // Recycled right after saving, so saveBitmap must finish with the bitmap
                    // before returning.
                    bitmap.recycle()
                    crop_view.recycleBitmaps()
                    showLoadingDialog()
                } else {
                    ToastUtil.showShort("裁剪失败了")
                }
            }
            // Each of the grid bitmaps is saved as its own file, in list order.
            9->{val bitmaps = crop_view.crop9Bitmap
                if (bitmaps.size > 0) {
                    for (i in 0 until bitmaps.size) {
                        saveBitmap(bitmaps[i])
                        bitmaps[i].recycle()
                    }
                    crop_view.recycleBitmaps()
                    showLoadingDialog()
                } else {
                    ToastUtil.showShort("裁剪失败了")
                }}
        }
    }

    private fun saveBitmap(bitmap: Bitmap?) {
        // The returned path is wrapped in a file URI for the scan broadcast; an exception from the
        // broadcast is only printed, so saving continues.
        val path = BitmapSaver.save(bitmap, this)
        try {
            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    fun showLoadingDialog(){
        // Created once and reused on later saves.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
        }
        loadingDialog!!.show()
    }
}
