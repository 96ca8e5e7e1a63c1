package com.valberex.editor.result

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.TextView
import com.app.ui.base.BaseActivity
import com.bumptech.glide.Glide
import com.lf.camera.peachair.R
import core.ai.cartoon.request.AiRequestBuilder
import core.ai.cartoon.request.RequestCallback
import core.ai.cartoon.request.dialog.LoadingDialog
import core.ai.cartoon.request.dialog.TipDialog
import core.common.dialog.DialogUtils
import core.util.helper.Base64Utils
import core.util.helper.ImageUtils
import core.util.helper.ToastUtil

/**
 * AI effect page: sends the picked photo ("imageUri") with its "type" (and "target_age" when
 * given) to the AI effect service and shows the result. A failed request shows TipDialog and
 * keeps the original. Save writes the result as CartoonEditActivity does.
 */
class EditActivityG : BaseActivity() {
    private var result: Bitmap? = null

    override fun getLayoutId(): Int = R.layout.activity_edit_g

    override fun initView() {}

    override fun initData(savedInstanceState: Bundle?) {
        val imageUri = intent.getStringExtra("imageUri")
        val picture = findViewById<ImageView>(R.id.iv_picture)
        Glide.with(this).load(imageUri).into(picture)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_save).setOnClickListener {
            DialogUtils.confirmSave(this) { saveToGallery(this, result) }
        }
        val loadingDialog = LoadingDialog(this)
        loadingDialog.show()
        AiRequestBuilder().request(1, Base64Utils.encode(ImageUtils.readBytes(imageUri)), "",
            intent.getIntExtra("type", 2).toString(), intent.getIntExtra("target_age", -1), "",
            object : RequestCallback {
                override fun onSuccess(base64Image: String?) {
                    loadingDialog.dismiss()
                    result = ImageUtils.toBitmap(Base64Utils.decode(base64Image))
                    Glide.with(this@EditActivityG).load(result).into(picture)
                }

                override fun error() {
                    loadingDialog.dismiss()
                    TipDialog(this@EditActivityG).show()
                }
            })
    }
}

/**
 * Writes [bitmap] to a file, adds it to MediaStore, asks for a media scan and finishes; without a
 * bitmap the user is asked to make it again, and a failed write keeps the page open.
 */
fun saveToGallery(activity: Activity, bitmap: Bitmap?) {
    if (bitmap == null) {
        ToastUtil.show("图像合成失败，请重新合成")
        return
    }
    try {
        val path = ImageUtils.saveBitmapFile(bitmap, activity)
        val contentValues = ContentValues()
        contentValues.put(MediaStore.Images.ImageColumns.DATA, path)
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
        activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
        activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
        ToastUtil.show("保存完成")
        activity.finish()
    } catch (e: Exception) {
        ToastUtil.show("保存失败")
    }
}
