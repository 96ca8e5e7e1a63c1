/*
 * Lets the user turn a list of image file paths into one combined picture and save it to shared
 * storage. initData reads the paths from the intent and wires the close and save buttons, and
 * initView shows the same list in a RecyclerView through PuzzleAdapter. A save tap runs
 * startCompose in a background task. That task builds file Uris, calls UiUtils.combineImages, and
 * saves the result through saveToDirectory below Android 10 or saveToMediaStore from Android 10
 * on. The task's success and error callbacks then hide the loading view, show a toast and, on
 * success, close the screen.
 */
package com.camera.app.ui

import android.app.Activity
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.LinearLayout

import androidx.annotation.RequiresApi
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.app.ui.base.BaseLoadingActivity
import com.camera.app.ui.adapter.PuzzleAdapter
import com.lf.camera.peachair.R

import lib.utils.common.BackgroundTask
import lib.utils.common.ClickUtils
import lib.utils.common.GalleryUtil
import lib.utils.common.StatusBarUtil
import lib.utils.common.ToastUtil
import lib.utils.common.image.BitmapCallback
import lib.utils.common.image.UiUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.ArrayList

class PuzzleActivity : BaseLoadingActivity() {

    override fun initView() {

        // itemAnimator is set to null, so the list shows no item change animations.
        this@PuzzleActivity.findViewById<RecyclerView>(R.id.puzzle_recycler).layoutManager =
            LinearLayoutManager(this@PuzzleActivity)
        this@PuzzleActivity.findViewById<RecyclerView>(R.id.puzzle_recycler).itemAnimator = null
        this@PuzzleActivity.findViewById<RecyclerView>(R.id.puzzle_recycler).adapter = adapter
        // The list can still be null here if the intent had no "imageUriList" extra.
        adapter.setData(imagePaths)
    }

    override fun initData(savedInstanceState: Bundle?) {

        // The extra holds plain file paths despite its key name; each path is wrapped with
        // Uri.fromFile in startCompose.
        imagePaths = intent?.getStringArrayListExtra("imageUriList")
        StatusBarUtil.fitTitleBar(
            this@PuzzleActivity,
            this@PuzzleActivity.findViewById<LinearLayout>(R.id.puzzle_rl))
        StatusBarUtil.initStatusBar(this@PuzzleActivity)

        ClickUtils.setOnClick(this.findViewById(R.id.puzzle_close), object : ClickUtils.ClickListener() {
            override fun onClick() {

                    this@PuzzleActivity.finish()
            }
        })

        ClickUtils.setOnClick(this.findViewById(R.id.puzzle_save), object : ClickUtils.ClickListener() {
            override fun onClick() {

                // Each tap starts a fresh background task; nothing here blocks a second tap while
                // one is running.
                this@PuzzleActivity.recompose()
            }
        })
    }

    override fun getLayoutId(): Int {

        return R.layout.activity_puzzle
    }

    private var imagePaths: ArrayList<String>? = null

    private var adapter = PuzzleAdapter()

    private fun startCompose() {

        showLoading(R.string.loading_processing)

        // The work inside runs through BackgroundTask, and the onSuccess, onFinish and onError
        // handlers below are attached to it.
        val task = BackgroundTask.execute {

            val uriList: ArrayList<Uri> = ArrayList<Uri>()

            if (imagePaths != null) for (imagePath in imagePaths!!) {

                uriList.add(Uri.fromFile(File(imagePath)))
            }
            UiUtils.combineImages(this@PuzzleActivity, uriList, object : BitmapCallback() {

                override fun onResult(result: Bitmap?) {

                    super.onResult(result)
                    // A null bitmap saves nothing and shows no message.
                    if (result != null) {

                        try {

                            val packageManager: PackageManager = this@PuzzleActivity.packageManager
                            val applicationInfo: ApplicationInfo =
                                packageManager.getApplicationInfo(this@PuzzleActivity.packageName, 0)
                            // The app label names the DCIM subfolder, so a label "Cam" gives
                            // DCIM/Cam on both save paths.
                            val appName: String = packageManager.getApplicationLabel(applicationInfo) as String
                            // Below API 29 the file is written straight into the public DCIM
                            // folder; from API 29 it goes through a MediaStore row.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {

                                this@PuzzleActivity.saveToDirectory( appName, result)
                            } else {

                                this@PuzzleActivity.saveToMediaStore( this@PuzzleActivity, appName, result)
                            }
                        } catch (e: PackageManager.NameNotFoundException) {

                            // If the package info lookup fails, the error is only logged and no
                            // image is saved.
                            e.printStackTrace()
                        }
                    }
                }
            })
        }
        task.onSuccess {

            dismissLoading()
            // Shows a toast saying the image was saved, then returns RESULT_OK to the caller and
            // closes.
            ToastUtil.show( "图片保存成功")
            setResult(Activity.RESULT_OK)
            finish()
        }
        task.onFinish { dismissLoading() }
        task.onError { throwable ->

            dismissLoading()
            // Every error gives the same toast, which tells the user the image is too large and to
            // pick again, whatever the throwable is.
            ToastUtil.show( "图片过大，请重新选择图片")
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun saveToMediaStore(
        activity: Activity,
        appName: String,
        bitmap: Bitmap
    ) {
        //Android 10以上用MediaStore保存
        val imageOutStream: OutputStream?

        val values = ContentValues()
        // The name comes from the current time in milliseconds, so 12345 gives "IMG_12345.jpg";
        // JPEG is written at quality 100.
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/" + appName)
        val resolver = activity.contentResolver
        // Uses the external images collection when storage is mounted and falls back to the
        // internal one otherwise.
        val uri = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.INTERNAL_CONTENT_URI
        // If the insert yields no row, nothing is written and the task reports the failure.
        val insertUri = resolver.insert(uri, values) ?: throw IOException("no row for $uri")

        try {

            imageOutStream = resolver.openOutputStream(insertUri)
            // A false return from compress is turned into an IOException, so the catch below
            // deletes the half-made row.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, imageOutStream)) throw IOException("compress failed")

            if (imageOutStream != null) {

                imageOutStream.flush()
                imageOutStream.close()
            }
        } catch (e: IOException) {

            // The row left empty is removed, and the task reports the failure.
            e.printStackTrace()
            resolver.delete(insertUri, null, null)
            throw e
        }
    }

    /**
     * Back closes the screen straight away, without calling the superclass handler.
     */
    override fun onBackPressed() {

        finish()
    }

    private fun saveToDirectory(appName: String, bitmap: Bitmap){

        val absolutePath: String = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + appName
        val file = File(absolutePath)
        // Creates DCIM/<appName> when it is missing. If mkdirs fails, nothing is saved and the
        // task reports the failure.
        if (!file.exists() || !file.isDirectory) {

            if (!file.mkdirs()) {

                throw IOException("cannot create $absolutePath")
            }
        }

        // 保存失败时交给任务报错: an IOException below goes on to the task.
        // createTempFile inserts a unique part between "IMG_" and ".png", so an existing file
        // is never overwritten. The file stays in place after the app exits.
        val imageFile = File.createTempFile("IMG_", ".png", file)
        val fileOutputStream = FileOutputStream(imageFile)
        // For PNG the quality value 100 is ignored, because the format is lossless.
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) throw IOException("compress failed")
        fileOutputStream.flush()
        fileOutputStream.close()
        // Notifies the gallery so the new file shows up without a full media scan.
        GalleryUtil.notifyGallery(applicationContext, imageFile)
    }

    private fun recompose(){

        startCompose()
    }
}
