/*
 * Shows a finished picture whose file path comes in through the intent and lets the user register
 * it in the media store. The first tap on the label button, while it reads "保存" (save), inserts a
 * MediaStore row and sends a scan broadcast. The same tap also puts the path at the head of the
 * cached "templates" list. Two seconds later a posted runnable relabels the button "完成" (done),
 * and any later tap closes the screen. The close icon asks for confirmation through a reused
 * ExitDialog.
 */
package com.camera.app.ui

import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.app.ui.base.BaseLoadingActivity
import com.lf.camera.peachair.R

import lib.ui.common.widget.dialog.ExitDialog
import lib.utils.common.ClickUtils
import lib.utils.common.DataCache
import lib.utils.common.StatusBarUtil

import java.util.ArrayList

class ResultCameraTTBaseActivity : BaseLoadingActivity() {

    override fun initView() {

        findViewById<View>(R.id.iv_close).setOnClickListener {

            showExitDialog()
        }

        ClickUtils.setOnClick(this.findViewById(R.id.tv_complte), object : ClickUtils.ClickListener() {

            override fun onClick() {

                // The label text is the state: "保存" triggers a save, and any other text, such as
                // the "完成" set by onSaveComplete, finishes the screen.
                if (this@ResultCameraTTBaseActivity.findViewById<TextView>(R.id.tv_complte).text == "保存") {

                    // isSaving is set on the first save and never cleared, so later taps while the
                    // label still reads "保存" do nothing.
                    if (this@ResultCameraTTBaseActivity.savePath != null && !this@ResultCameraTTBaseActivity.isSaving) {

                        this@ResultCameraTTBaseActivity.saveImage()
                    }
                } else {

                    this@ResultCameraTTBaseActivity.finish()
                }
            }
        })
    }

    override fun initData(savedInstanceState: Bundle?) {

        StatusBarUtil.fitTitleBar(

            this@ResultCameraTTBaseActivity,
            this@ResultCameraTTBaseActivity.findViewById<RelativeLayout>(R.id.rl_title)
        )

        // Glide loads the same path into the preview; a missing extra leaves savePath null, and
        // then saving is never offered.
        savePath = intent.getStringExtra("savePath")

        Glide.with(this@ResultCameraTTBaseActivity).load(savePath).into(this@ResultCameraTTBaseActivity.findViewById<ImageView>(
            R.id.iv_now_picture
        ))
    }

    override fun getLayoutId(): Int {

        return R.layout.activity_result_camera
    }

    var savePath: String? = null

    private var saveDialog: ExitDialog? = null

    var isSaving = false

    private val handler: Handler = Handler()

    private val finishRunnable = Runnable {

        onSaveComplete()
    }

    private fun showExitDialog() {

        if (saveDialog == null) {

            saveDialog = ExitDialog(this@ResultCameraTTBaseActivity)
        }

        // The dialog object is kept and reused, and its confirm listener is set again on each
        // show.
        saveDialog!!.setOnConfirmListener(object : ExitDialog.OnConfirmListener() {
            override fun onConfirm() {

                this@ResultCameraTTBaseActivity.finish()
            }
        })
        saveDialog!!.show()
    }

    private fun saveImage() {

        isSaving = true

        if (savePath != null) {

            showLoading(R.string.loading_saving)
            try {

                val values = ContentValues()
                // The row only points DATA at the existing file; no image bytes are copied here.
                values.put(MediaStore.MediaColumns.DATA, savePath)
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
                // A null insert result throws at "!!" and lands in the catch below, which shows
                // the failure toast.
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!

                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + savePath)))
            } catch (e: Exception) {

                e.printStackTrace()
                dismissLoading()
                Toast.makeText(this@ResultCameraTTBaseActivity, "保存失败", Toast.LENGTH_SHORT).show()
                return
            }

            // 将保存路径放到模板列表的首位
            var templatesList: MutableList<String> = DataCache.getInstance().getDataList<String>("templates")
            // An empty cache gets a new list holding only this path; otherwise the path is put
            // first, so [b] becomes [savePath, b].
            if (templatesList.size > 0) {

                templatesList.add(0, savePath!!)
            } else {

                templatesList = ArrayList()
                templatesList.add(savePath!!)
            }
            DataCache.getInstance().setDataList("templates", templatesList)

            // 2秒后提示保存完成
            handler.removeCallbacks(finishRunnable)
            // The loading view stays up for 2000 ms, and then onSaveComplete runs; removing any
            // earlier post first keeps one run pending.
            handler.postDelayed(finishRunnable, 2000)
        }
    }

    private fun onSaveComplete() {

        dismissLoading()
        this@ResultCameraTTBaseActivity.findViewById<TextView>(R.id.tv_complte).text = "完成"
        Toast.makeText(this@ResultCameraTTBaseActivity, "保存成功", Toast.LENGTH_SHORT).show()
    }

    override fun onDestroy() {

        super.onDestroy()
        // Drops the pending finishRunnable so onSaveComplete cannot touch views after the activity
        // is destroyed.
        handler.removeCallbacksAndMessages(null)
    }
}
