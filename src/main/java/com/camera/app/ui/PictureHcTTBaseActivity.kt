package com.camera.app.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.app.ui.base.BaseLoadingActivity
import com.bumptech.glide.Glide
import com.lf.camera.peachair.R

import core.ai.cartoon.request.AiRequestBuilder
import core.ai.cartoon.request.RequestCallback
import core.util.common.ToastUtil
import core.util.helper.Base64Utils
import core.util.helper.ImageUtils

/**
 * AI compose: shows the picked picture ("imageUri", a file path) and sends it with its "type" to
 * the AI effect service. The result is written to a file, whose path opens
 * ResultCameraTTBaseActivity as "savePath", and this screen closes. A failure keeps it open with
 * a toast.
 */
class PictureHcTTBaseActivity : BaseLoadingActivity() {
    private var type = 0
    private var imagePath = ""

    override fun initData(savedInstanceState: Bundle?) {
        type = intent.getIntExtra("type", 0)
        imagePath = intent.getStringExtra("imageUri") ?: ""
    }

    override fun initView() {
        findViewById<View>(R.id.iv_back).setOnClickListener { finish() }
        Glide.with(this).load(imagePath).into(findViewById<ImageView>(R.id.iv_picture))
        compose()
    }

    override fun getLayoutId(): Int = R.layout.activity_picture_hc

    private fun compose() {
        showLoading(R.string.loading_processing)
        val image = Base64Utils.encode(ImageUtils.readBytes(imagePath))
        AiRequestBuilder().request(1, image, "", type.toString(), -1, "", object : RequestCallback {
            override fun onSuccess(base64Image: String?) {
                dismissLoading()
                val path = ImageUtils.saveBitmapFile(ImageUtils.toBitmap(Base64Utils.decode(base64Image)), this@PictureHcTTBaseActivity)
                startActivity(Intent(this@PictureHcTTBaseActivity, ResultCameraTTBaseActivity::class.java).putExtra("savePath", path))
                finish()
            }

            override fun error() {
                dismissLoading()
                ToastUtil.show("合成失败，请重试")
            }
        })
    }
}
