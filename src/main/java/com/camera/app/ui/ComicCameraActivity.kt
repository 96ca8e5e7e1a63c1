/*
 * Runs a full-screen CameraX capture screen that binds preview, still capture and a frame-draining
 * analysis use case to the activity lifecycle. It saves one photo as a PNG into an app folder on
 * external storage, shows it, may rewrite it mirrored, and returns its file path as the activity
 * result. initData wires the buttons and starts the camera only once the preview view has a
 * display. switchCamera and the flash toggle change shared fields that startCamera reads each time
 * it rebuilds the use cases. An orientation listener and a display listener both keep
 * imageCapture's target rotation current, and EventBus string messages can close the screen from
 * elsewhere.
 */
package com.camera.app.ui

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.app.ui.base.BaseLoadingActivity
import com.lf.camera.peachair.R

import common.dialog.core.DialogUtils
import common.util.core.AppSettings
import common.util.core.ClickUtils
import common.util.core.FileUtils
import common.util.core.ImageUtils
import common.util.core.SpUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Long-side-over-short-side ratios that chooseAspectRatio measures a screen against.
 */
private const val RATIO_4_3_VALUE = 4.0 / 3.0
private const val RATIO_16_9_VALUE = 16.0 / 9.0

@Suppress("DEPRECATION")
class ComicCameraActivity : BaseLoadingActivity() {
    private var preview: Preview? = null
    private var cameraProvider: ProcessCameraProvider? = null
    private var imageCapture: ImageCapture? = null
    private var isTakeMode = false
    private lateinit var cameraExecutor: ExecutorService
    private var savedImageUri: Uri? = null
    /**
     * Starts on the front camera, and switchCamera toggles between the two defaults. takePicture
     * and returnImageResult compare against this value to decide mirroring.
     */
    private var cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA
    /**
     * Stays -1 until the preview view's post callback reads the real id, so display changes that
     * arrive earlier match nothing.
     */
    private var displayId: Int = -1
    private val displayManager by lazy { getSystemService(Context.DISPLAY_SERVICE) as DisplayManager }
    /**
     * Filled by loadImagePaths with existing image files in reverse cursor order.
     */
    private val imagePaths: MutableList<String> = ArrayList()
    private val orientationListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(degrees: Int) {
                if (degrees == ORIENTATION_UNKNOWN) return
                // Sensor degrees map inversely to surface rotation: a reading of 90 gives
                // ROTATION_270, 180 gives ROTATION_180, and readings from 315 through 44 wrap to
                // ROTATION_0.
                val rotation = when (degrees) {
                    in 45..134 -> Surface.ROTATION_270
                    in 135..224 -> Surface.ROTATION_180
                    in 225..314 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
                // Only the capture use case is updated, so saved photos follow the physical
                // orientation while the preview keeps the rotation it was built with.
                if (imageCapture != null) imageCapture!!.targetRotation = rotation
            }
        }
    }
    /**
     * A folder named after the app_name string inside FileUtils' external dir; takePicture creates
     * it on demand.
     */
    private val saveDirectory by lazy {
        "${FileUtils.getExternalDir().path}/${
            resources.getString(
                R.string.app_name
            )
        }"
    }
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        // Evaluates to Unit when the view cannot be found, which keeps the expression body
        // matching the listener's Unit return. Changes on other displays are ignored.
        override fun onDisplayChanged(displayId: Int) = findViewById<PreviewView>(R.id.previewView)?.let { view ->
            if (displayId == this@ComicCameraActivity.displayId) {
                Log.d(
                    "ComicCameraActivity",
                    "Rotation changed: ${view.display.rotation}"
                )
                imageCapture?.targetRotation = view.display.rotation
            }
        } ?: Unit
    }

    /**
     * The observer runs on every assignment, even one to the same value, and swaps the flash icon.
     * startCamera passes the current value into each new ImageCapture, so the choice survives a
     * camera switch.
     */
    private var flashMode by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, new ->
        findViewById<ImageView>(R.id.iv_light).setImageResource(if (new == ImageCapture.FLASH_MODE_ON) R.mipmap.flash_on else R.mipmap.flash_off)
    }

    override fun getLayoutId(): Int = R.layout.activity_comic_camera

    override fun initData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        loadImagePaths(this)
        isTakeMode = intent.getBooleanExtra("isTake", false)
        // The counter goes up once per launch until it reaches 10 and then stays there.
        var dialogCount = AppSettings.getInstance().get("comera_dialog_count", 0)
        if (dialogCount < 10) {
            dialogCount++
            AppSettings.getInstance().put("comera_dialog_count", dialogCount)
        }
        // A single background thread shared by the analyzer and the capture callback; onDestroy
        // shuts it down.
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)

        // This assignment fires the observer once, so the icon matches the initial off state.
        flashMode = ImageCapture.FLASH_MODE_OFF

        // Posting waits until the view is attached, so its display is available before displayId
        // is read and the camera is started.
        findViewById<PreviewView>(R.id.previewView).post {
            displayId = findViewById<PreviewView>(R.id.previewView).display.displayId
            startCamera()
        }
        findViewById<ImageView>(R.id.iv_light).setOnClickListener {
            // The toggle runs inside the callback given to DialogUtils.showDialog. The live use
            // case is updated as well, so the change applies without rebinding.
            DialogUtils.showDialog(this) {
                flashMode =
                    if (flashMode == ImageCapture.FLASH_MODE_OFF) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
                imageCapture?.flashMode = flashMode
            }
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        ClickUtils.setClickListener(findViewById<ImageView>(R.id.tv_switch_camera),
            object : ClickUtils.OnClickCallback {
                override fun onClick() {
                    DialogUtils.showDialog(this@ComicCameraActivity) {
                        switchCamera()
                    }
                }
            })
        ClickUtils.setClickListener(findViewById<ImageView>(R.id.iv_take_picture),
            object : ClickUtils.OnClickCallback {
                override fun onClick() {
                    takePicture()
                }
            })
    }

    private fun takePicture() {
        val imageCapture =
            imageCapture ?: return
        val metadata = ImageCapture.Metadata()

        // The stored camera_mirror preference is negated. With nothing stored, the back camera
        // reads true and saves unmirrored, while the front camera reads false and saves reversed
        // horizontally.
        metadata.isReversedHorizontal = if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
            SpUtils.getInstance().getBoolean("camera_mirror", true)
        } else {
            SpUtils.getInstance().getBoolean("camera_mirror", false)
        }.not()

        if (!File(saveDirectory).exists()) File(saveDirectory).mkdirs()
        // Create output file to hold the image
        val photoFile = File(
            saveDirectory,
            "${System.currentTimeMillis()}.png"
        )
        val outputOptions = ImageCapture.OutputFileOptions
            .Builder(photoFile)
            .setMetadata(metadata)
            .build()

        // The callback runs on cameraExecutor, not the main thread, which is why the view changes
        // below go through runOnUiThread.
        imageCapture.takePicture(outputOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onError(exception: ImageCaptureException) {
                Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
                exception.printStackTrace()
            }

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                // Falls back to a file Uri for photoFile when the result carries no Uri.
                savedImageUri = if (outputFileResults.savedUri == null) {
                    Uri.fromFile(photoFile)
                } else {
                    outputFileResults.savedUri
                }
                runOnUiThread {
                    findViewById<PreviewView>(R.id.previewView).visibility = View.GONE
                    findViewById<RelativeLayout>(R.id.rl_take_picture).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_take_image_show).visibility = View.VISIBLE
                    findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility = View.GONE
                    Glide.with(this@ComicCameraActivity).load(savedImageUri).into(findViewById<ImageView>(R.id.iv_take_image_show))
                    // This runs on the UI thread, and each path through returnImageResult that
                    // completes ends in finish, so the shown image stays on screen only briefly.
                    returnImageResult(savedImageUri)
                }
            }
        })
    }

    /**
     * Only the selector changes here; startCamera unbinds everything and binds new use cases for
     * the other camera.
     */
    private fun switchCamera() {
        cameraSelector =
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
        startCamera()
    }

    override fun initView() {}


    @SuppressLint("UnsafeOptInUsageError")
    fun startCamera() {
        // The provider future completes asynchronously. Its listener runs on the main executor, so
        // it can touch views and show toasts.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            try {
                cameraProvider = cameraProviderFuture.get()
            } catch (exc: InterruptedException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (exc: ExecutionException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            }
            val metrics = DisplayMetrics().also {
                findViewById<PreviewView>(R.id.previewView).display.getRealMetrics(it)
            }
            chooseAspectRatio(metrics.widthPixels, metrics.heightPixels)
            val rotation = findViewById<PreviewView>(R.id.previewView).display.rotation
            val cameraProvider =
                cameraProvider ?: throw IllegalStateException("Camera initialization failed.")
            // Each call builds fresh Preview, ImageCapture and ImageAnalysis use cases with the
            // current display rotation and a requested 1080x1920 resolution. These replace the
            // fields that takePicture and the rotation listeners use.
            preview = Preview.Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(
                    Size(
                        1080,
                        1920
                    )
                )
                .build()
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(
                    Size(
                        1080,
                        1920
                    )
                )
                .build()
            val imageAnalysis = ImageAnalysis.Builder()
                .setTargetResolution(
                    Size(
                        1080,
                        1920
                    )
                )
                .setTargetRotation(rotation)
                .build()
            // Each frame is closed at once, because a frame left open would hold up delivery of
            // the next ones.
            imageAnalysis.setAnalyzer(cameraExecutor) { image ->
                image.close()
            }
            // Unbind use cases before rebinding
            cameraProvider.unbindAll()
            // Bind use cases to camera
            try {
                // On failure only a log entry is written, and the preview surface provider is not
                // set.
                cameraProvider.bindToLifecycle(
                    this, cameraSelector,
                    preview, imageCapture, imageAnalysis
                )
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
            } catch (exc: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Picks whichever ratio lies closer to the screen's, with ties going to 4:3. For example,
     * 1080x2340 gives 2.167, which is 0.833 from 4:3 and 0.389 from 16:9, so the result is
     * RATIO_16_9.
     */
    private fun chooseAspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets already queued work finish but accepts no new tasks.
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        orientationListener.disable()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        if (fromMsg == "111") {
            if (!isFinishing) {
                finish()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Enabled on each start and disabled in onDestroy.
        orientationListener.enable()
    }

    /**
     * Queries every row of the external images table and keeps paths whose text after the first
     * dot, lowercased, is jpg, png, jpeg or bmp, and whose file exists; for example,
     * /pics/photo.JPG passes. Returns the imagePaths list itself, or null when there is no cursor
     * or no rows.
     */
    fun loadImagePaths(context: Context): List<String>? {
        // Cleared first so repeated calls never pile up duplicates.
        imagePaths.clear()
        val paths: MutableList<String> = ArrayList()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        val cursor = contentResolver.query(uri, null, null, null, null)
        if (cursor != null && cursor.count > 0) {
            while (cursor.moveToNext()) {
                // The DATA column holds a file path; getColumnIndexOrThrow throws if the column is
                // absent.
                val imagePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
                val suffix = imagePath.substring(imagePath.indexOf(".") + 1, imagePath.length).lowercase()
                if ((suffix == "jpg" || suffix == "png" || suffix == "jpeg" || suffix == "bmp") && File(imagePath).exists()
                ) {
                    paths.add(imagePath)
                }
            }
            for (path in paths.reversed()) {
                imagePaths.add(path)
            }
            cursor.close()
            return imagePaths
        }
        cursor?.close()
        return null
    }

    /**
     * Resolves the Uri to a file path with FileUtils.getRealPath and may overwrite that file
     * flipped left to right. It then sets RESULT_OK with the path under the imageUri extra and
     * finishes.
     */
    private fun returnImageResult(uri: Uri?) {
        val imagePath = FileUtils.getRealPath(this, uri)

        if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

        } else if (Build.MANUFACTURER.uppercase() == "VIVO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

        } else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For one of the manufacturers checked by name on Android 10 or later, only
            // back-camera photos are rewritten. They are first rotated by the degree
            // ImageUtils.getRotationDegree reports, then mirrored; front-camera photos are left as
            // saved.
            val srcBitmap = BitmapFactory.decodeFile(imagePath)
            if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                val degree = ImageUtils.getRotationDegree(imagePath)
                val rotatedBM = if (degree != 0) ImageUtils.rotateBitmap(srcBitmap, degree) else srcBitmap
                val matrix = Matrix()
                // A scale of -1 on x flips the bitmap horizontally, and createBitmap applies it
                // while keeping the same width and height.
                matrix.postScale(-1f, 1f)
                val bitmap =
                    Bitmap.createBitmap(
                        rotatedBM,
                        0,
                        0,
                        rotatedBM.width,
                        rotatedBM.height,
                        matrix,
                        true
                    )
                if (!File(imagePath).exists()) File(imagePath).mkdirs()
                try {
                    FileOutputStream(File(imagePath)).use { fileOutput ->
                        // PNG is lossless, so the quality value 90 has no effect. The file at
                        // imagePath is overwritten in place; a failed write closes the screen
                        // without a result.
                        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutput)) throw IOException("compress failed")
                        fileOutput.flush()
                    }
                } catch (ex: Exception) {
                    finish()
                    return
                }
            }
        } else if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
            // Reached on every device and version outside the three checks above. Only
            // front-camera photos are flipped here, and the PNG at imagePath is overwritten with
            // the result.
            val srcBitmap = BitmapFactory.decodeFile(imagePath)
            val matrix = Matrix()
            matrix.postScale(-1f, 1f)
            val bitmap =
                Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.width, srcBitmap.height, matrix, true)
            if (!File(imagePath).exists()) File(imagePath).mkdirs()
            try {
                FileOutputStream(File(imagePath)).use { fileOutput ->
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutput)) throw IOException("compress failed")
                    fileOutput.flush()
                }
            } catch (ex: Exception) {
                finish()
                return
            }
        }
        // In take mode the photo is also added to the media store, except for two of the named
        // manufacturers on Android 10 or later. A media-scan broadcast for the path follows, and
        // the result extra is the same in both modes.
        if (isTakeMode) {
            if (Build.MANUFACTURER.uppercase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            } else if (Build.MANUFACTURER.uppercase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            } else {
                val contentValues = ContentValues()
                contentValues.put(MediaStore.Images.ImageColumns.DATA, imagePath)
                contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png")
                contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)!!
            }
            val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
            mediaScanIntent.data = Uri.parse("file://$imagePath")
            sendBroadcast(mediaScanIntent)
            setResult(RESULT_OK, Intent().putExtra("imageUri", imagePath))
        } else {
            setResult(RESULT_OK, Intent().putExtra("imageUri", imagePath))
        }
        // Reached after a successful rewrite or when no rewrite applies; the failed-write paths
        // above finish without setting a result.
        finish()
    }

}
