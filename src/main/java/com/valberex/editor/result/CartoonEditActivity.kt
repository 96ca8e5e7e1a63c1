/*
 * Lets the user preview an image either as the original or in one of five cartoon styles, then
 * save whichever is selected. The field selectedIndex ties everything together: 0 is the original,
 * and 1 to 5 each map to one style string and one cached bitmap field. Tapping an option sets the
 * index, then showCurrentPreview either shows the cached bitmap or calls requestCartoon. That call
 * uploads the image, sends it as Base64 with the style to the AI request and, on the main thread,
 * decodes the reply into the slot for the current index. Saving writes the selected image to a
 * file and announces it to the media scanner.
 */
package com.valberex.editor.result

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.app.ui.base.BaseActivity
import com.lf.camera.peachair.R

import core.ai.cartoon.request.AiRequestBuilder
import core.ai.cartoon.request.RequestCallback
import core.ai.cartoon.request.dialog.LoadingDialog
import core.ai.cartoon.request.dialog.TipDialog
import core.common.dialog.DialogUtils
import core.util.helper.Base64Utils
import core.util.helper.ClickUtils
import core.util.helper.ImageUtils
import core.util.helper.StatusBarUtil
import core.util.helper.ToastUtil

import media.upload.task.UploadListener
import media.upload.task.UploadTask

import java.io.File

/**
 * 卡通编辑页面
 * 用户可以在原图和卡通之间切换预览，保存选中的结果
 */
class CartoonEditActivity : BaseActivity() {

    /**
     * 原始图片Uri
     */
    private var imageUri: String? = null

    /**
     * Current option: 0 for the original, 1 to 5 for the cartoon styles. The preview, request,
     * decode and save methods all read it, so it must be set before they run.
     */
    private var selectedIndex = 0

    /**
     * Cached results, one per style index 1 to 5. Each stays null until a request for that style
     * succeeds, and a null slot makes showCurrentPreview request it again.
     */
    private var headCartoonBitmap: Bitmap? = null
    private var jpCartoonBitmap: Bitmap? = null
    private var hkCartoonBitmap: Bitmap? = null
    private var classicCartoonBitmap: Bitmap? = null
    private var tcCartoonBitmap: Bitmap? = null

    /**
     * Created on the first showLoadingDialog call and reused afterwards; toggleLoadingDialog
     * dismisses it.
     */
    private var loadingDialog: LoadingDialog? = null
    /**
     * Read from the "type" intent extra, defaulting to 1; only this class can change it.
     */
    var type = 1
        private set

    override fun initData(bundle: Bundle?) {
        StatusBarUtil.fitLayout(this, findViewById<RelativeLayout>(R.id.rl))
        type = intent.getIntExtra("type", 1)
        imageUri = intent?.getStringExtra("imageUri")

        // The large preview and the original-option thumbnail both start from the same URI; only
        // the thumbnail shows a placeholder while loading.
        Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture))
        Glide.with(this).load(imageUri).placeholder(R.mipmap.img_placeholder).into(findViewById<ImageView>(R.id.iv_yuantu))

        // Starts on the original, so only the first selection marker is visible.
        selectedIndex = 0
        refreshSelectionViews()

        // Saving asks for confirmation first; saveSelectedImage runs only from the dialog's
        // callback.
        ClickUtils.click(findViewById<TextView>(R.id.tv_save), object : ClickUtils.OnClickListener {
            override fun onClick() {
                DialogUtils.confirmSave(this@CartoonEditActivity) {
                    saveSelectedImage()
                }
            }
        })

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        // Each of the six options follows the same pattern: confirm, store the index, then call
        // showCurrentPreview. The index must be stored first because showCurrentPreview reads
        // selectedIndex. For example, confirming rl_qtrmf sets 2, and if jpCartoonBitmap is still
        // null a request with style "jpcartoon" starts.
        ClickUtils.click(findViewById<RelativeLayout>(R.id.rl_yutu), object : ClickUtils.OnClickListener {
            override fun onClick() {
                DialogUtils.confirmSelect(this@CartoonEditActivity) {
                    updateSelectedIndex(0)
                    showCurrentPreview()
                }
            }
        })


        ClickUtils.click(findViewById<RelativeLayout>(R.id.rl_rmf), object : ClickUtils.OnClickListener {
            override fun onClick() {
                DialogUtils.confirmSelect(this@CartoonEditActivity) {
                    updateSelectedIndex(1)
                    showCurrentPreview()
                }
            }
        })

        ClickUtils.click(findViewById<RelativeLayout>(R.id.rl_qtrmf), object : ClickUtils.OnClickListener {
            override fun onClick() {
                DialogUtils.confirmSelect(this@CartoonEditActivity) {
                    updateSelectedIndex(2)
                    showCurrentPreview()
                }
            }
        })

        ClickUtils.click(findViewById<RelativeLayout>(R.id.rl_qtgmf), object : ClickUtils.OnClickListener {
            override fun onClick() {
                DialogUtils.confirmSelect(this@CartoonEditActivity) {
                    updateSelectedIndex(3)
                    showCurrentPreview()
                }
            }
        })

        ClickUtils.click(findViewById<RelativeLayout>(R.id.rl_fgmh), object : ClickUtils.OnClickListener {
            override fun onClick() {
                DialogUtils.confirmSelect(this@CartoonEditActivity) {
                    updateSelectedIndex(4)
                    showCurrentPreview()
                }
            }
        })

        ClickUtils.click(findViewById<RelativeLayout>(R.id.rl_mengm), object : ClickUtils.OnClickListener {
            override fun onClick() {
                DialogUtils.confirmSelect(this@CartoonEditActivity) {
                    updateSelectedIndex(5)
                    showCurrentPreview()
                }
            }
        })

    }

    /**
     * Shows the marker whose number equals selectedIndex and hides the other five; an index
     * outside 0 to 5 hides all six.
     */
    fun refreshSelectionViews() {
        findViewById<View>(R.id.view_select_0).visibility = if (selectedIndex == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility = if (selectedIndex == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility = if (selectedIndex == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility = if (selectedIndex == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility = if (selectedIndex == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility = if (selectedIndex == 5) View.VISIBLE else View.GONE
    }

    /**
     * Decodes the Base64 reply into a bitmap, stores it in the slot chosen by selectedIndex at the
     * moment this runs, and shows it in the large preview. For index 0 or any other value outside
     * 1 to 5, nothing is stored or shown.
     */
    private fun setCartoonImage(base64: String?) {
        when (selectedIndex) {
            1 -> {
                headCartoonBitmap = Base64Utils.decode(base64).run {
                    ImageUtils.toBitmap(this)
                }
                Glide.with(this).load(headCartoonBitmap).into(findViewById<ImageView>(R.id.iv_picture))
            }

            2 -> {
                jpCartoonBitmap = Base64Utils.decode(base64).run {
                    ImageUtils.toBitmap(this)
                }
                Glide.with(this).load(jpCartoonBitmap).into(findViewById<ImageView>(R.id.iv_picture))
            }

            3 -> {
                hkCartoonBitmap = Base64Utils.decode(base64).run {
                    ImageUtils.toBitmap(this)
                }
                Glide.with(this).load(hkCartoonBitmap).into(findViewById<ImageView>(R.id.iv_picture))
            }

            4 -> {
                classicCartoonBitmap = Base64Utils.decode(base64).run {
                    ImageUtils.toBitmap(this)
                }
                Glide.with(this).load(classicCartoonBitmap).into(findViewById<ImageView>(R.id.iv_picture))
            }

            5 -> {
                tcCartoonBitmap = Base64Utils.decode(base64).run {
                    ImageUtils.toBitmap(this)
                }
                Glide.with(this).load(tcCartoonBitmap).into(findViewById<ImageView>(R.id.iv_picture))
            }

        }

    }

    override fun initView() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cartoon_edit
    }

    /**
     * Shows the loading dialog first, then maps the index to a style string. Index 0 or an unknown
     * index gives an empty style, which closes the loading dialog and shows the tip dialog without
     * starting any upload.
     */
    fun requestCartoon() {
        showLoadingDialog()
        val style = when (selectedIndex) {
            1 -> "jpcartoon_head"
            2 -> "jpcartoon"
            3 -> "hkcartoon"
            4 -> "classic_cartoon"
            5 -> "tccartoon"
            else -> ""
        }
        if (style.isEmpty()) {
            toggleLoadingDialog(false)
            return
        }
        // The upload is retried up to 4 times. Its onSuccess supplies a local file whose bytes are
        // read, Base64 encoded and sent with the chosen style.
        val uploadTask = UploadTask.create(this, ImageUtils.toPart(imageUri))
        uploadTask.maxRetry = 4
        uploadTask.execute(object : UploadListener {
            override fun onError(e: Throwable?) {
                // Every failure and success path switches to the main thread with runOnUiThread
                // before touching dialogs or views.
                this@CartoonEditActivity.runOnUiThread {
                    toggleLoadingDialog(false)
                }
            }

            override fun onSuccess(localFile: File?) {
                val base64Image =
                    Base64Utils.encode(ImageUtils.readBytes(localFile?.absolutePath))
                AiRequestBuilder().request(
                    1,
                    base64Image,
                    "",
                    style,
                    -1,
                    "",
                    object : RequestCallback {
                        override fun error() {
                            this@CartoonEditActivity.runOnUiThread {
                                toggleLoadingDialog(false)
                            }
                        }

                        override fun onSuccess(base64Image: String?) {
                            this@CartoonEditActivity.runOnUiThread {
                                // On success the loading dialog closes without a tip, then the
                                // reply is decoded into the currently selected slot.
                                toggleLoadingDialog(true)
                                setCartoonImage(base64Image)
                            }
                        }
                    })
            }

            override fun onStart() {}
        })
    }

    /**
     * Builds the dialog once and shows the same instance on later calls, so one instance serves
     * every request.
     */
    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this)
            loadingDialog?.show()
        } else {
            loadingDialog?.show()
        }
    }


    /**
     * Refreshes the markers, then loads an empty string into the large preview before
     * showCurrentPreview sets the new image.
     */
    fun resetPreview() {
        refreshSelectionViews()
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_picture))
    }

    /**
     * Writes the bitmap to a file, registers that path in MediaStore as image/png, and broadcasts
     * a scan request for the same file URI before closing the page. A null bitmap only shows a
     * failure toast. Any exception is caught, printed and reported with a save-failed toast while
     * the page stays open.
     */
    fun saveBitmap(bitmap: Bitmap?) {
        try {
            if (bitmap != null) {
                val path = ImageUtils.saveBitmapFile(bitmap, this)
                val contentValues = ContentValues()
                contentValues.put(MediaStore.Images.ImageColumns.DATA, path)
                contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
                ToastUtil.show("保存完成")
                finish()
            } else {
                ToastUtil.show("图像合成失败，请重新合成")
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.show("保存失败")
        }
    }

    fun updateSelectedIndex(index: Int) {
        selectedIndex = index
    }

    /**
     * Runs after the index changes. The original reloads from imageUri, cached styles show at
     * once, and a style with a null slot triggers requestCartoon.
     */
    private fun showCurrentPreview() {
        resetPreview()
        when (selectedIndex) {
            0 -> {
                Glide.with(this).load(imageUri).into(findViewById<ImageView>(R.id.iv_picture))
            }

            1 -> {
                if (headCartoonBitmap == null) {
                    requestCartoon()
                } else {
                    Glide.with(this).load(headCartoonBitmap).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }

            2 -> {
                if (jpCartoonBitmap == null) {
                    requestCartoon()
                } else {
                    Glide.with(this).load(jpCartoonBitmap).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }

            3 -> {
                if (hkCartoonBitmap == null) {
                    requestCartoon()
                } else {
                    Glide.with(this).load(hkCartoonBitmap).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }

            4 -> {
                if (classicCartoonBitmap == null) {
                    requestCartoon()
                } else {
                    Glide.with(this).load(classicCartoonBitmap).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }

            5 -> {
                if (tcCartoonBitmap == null) {
                    requestCartoon()
                } else {
                    Glide.with(this).load(tcCartoonBitmap).into(findViewById<ImageView>(R.id.iv_picture))
                }
            }
        }
    }

    /**
     * For index 0, the original is read from imageUri, decoded to a bitmap, written to a file and
     * announced to the media scanner, then the page closes. This path does not go through
     * saveBitmap, so no MediaStore row is inserted. Indexes 1 to 5 pass their cached slot to
     * saveBitmap, which may be null if no result has arrived yet.
     */
    private fun saveSelectedImage() {
        when (selectedIndex) {
            0 -> {
                sendBroadcast(
                    Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://${
                            ImageUtils.saveBitmapFile(
                                ImageUtils.toBitmap(
                                    ImageUtils.readBytes(
                                        imageUri
                                    )
                                ), this
                            )
                        }")
                    )
                )
                ToastUtil.show("保存完成")
                finish()
            }

            1 -> {
                saveBitmap(headCartoonBitmap)
            }

            2 -> {
                saveBitmap(jpCartoonBitmap)
            }

            3 -> {
                saveBitmap(hkCartoonBitmap)
            }

            4 -> {
                saveBitmap(classicCartoonBitmap)
            }

            5 -> {
                saveBitmap(tcCartoonBitmap)
            }
        }
    }

    /**
     * Passing false shows a tip dialog before closing the loading dialog; passing true only closes
     * it. The dismiss happens only if the dialog exists and is showing, so calling this before
     * showLoadingDialog does nothing to the loading dialog.
     */
    private fun toggleLoadingDialog(success: Boolean) {
        if (!success) {
            TipDialog(this).show()
        }
        loadingDialog?.let {
            if (it.isShowing) it.dismiss()
        }
    }
}
