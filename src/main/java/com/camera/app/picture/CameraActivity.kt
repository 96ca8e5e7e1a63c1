/*
 * Runs a camera screen that shows a live preview, takes one photo into a PNG file, adjusts that
 * file for some devices, and hands its path to a preview screen before closing. initData wires the
 * buttons and registers the display listener, then posts startCamera so the view's display is
 * known. startCamera binds the preview, capture and analysis use cases to the activity lifecycle
 * and replaces imageCapture. takePicture writes the file on cameraExecutor, then on the UI thread
 * shows it and calls handleCapturedImage. cameraSelector, flashMode and imageCapture are shared by
 * these steps, and the display and orientation listeners push rotation into imageCapture once it
 * exists.
 */
package com.camera.app.picture

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.CameraSelector.DEFAULT_BACK_CAMERA
import androidx.camera.core.CameraSelector.DEFAULT_FRONT_CAMERA
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.app.ui.base.BaseLoadingActivity
import com.lf.camera.peachair.R
import kotlinx.android.synthetic.main.activity_camera.*
import lib.permission.helper.DialogUtils
import lib.util.helper.ActivityStack
import lib.util.helper.CameraPrefs
import lib.util.helper.ClickUtils
import lib.util.helper.DialogCountPrefs
import lib.util.helper.FileUtils
import lib.util.helper.ImageUtils
import lib.util.helper.SpUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates

class CameraActivity : BaseLoadingActivity() {

    private var preview: Preview? = null

    private var cameraProvider: ProcessCameraProvider? = null

    private var imageCapture: ImageCapture? = null

    /**
     * Created in initData and shut down in onDestroy. It runs both the capture callbacks and the
     * analyzer, so neither runs on the main thread.
     */
    private lateinit var cameraExecutor: ExecutorService

    /**
     * Holds the URI of the last saved capture: the URI CameraX reports, or a file URI built from
     * the output file when none is reported.
     */
    private var savedImageUri: Uri? = null

    /**
     * The screen opens on the front camera. switchCamera flips between the two defaults, and the
     * choice also decides which post-processing branch handleCapturedImage takes.
     */
    private var cameraSelector: CameraSelector = DEFAULT_FRONT_CAMERA

    /**
     * Stays -1 until previewView has been laid out, so display changes reported before then never
     * match and are ignored.
     */
    private var displayId: Int = -1

    /**
     * Accumulates saved file paths and is passed whole to the preview screen.
     */
    private val imagePaths = ArrayList<String>()

    private fun takePicture() {

        // imageCapture is set only inside startCamera's listener. A capture before that has
        // completed is ignored.
        val imageCapture = this.imageCapture ?: return

        // Mirroring comes from the "camera_mirror" preference with a different default per camera.
        // With nothing stored, the back camera gets isReversedHorizontal = false and the front
        // camera gets true.
        val metadata = ImageCapture.Metadata()
        if (cameraSelector == DEFAULT_BACK_CAMERA) {
            metadata.isReversedHorizontal = !CameraPrefs.getInstance().get("camera_mirror", true)
        } else {
            metadata.isReversedHorizontal = !CameraPrefs.getInstance().get("camera_mirror", false)
        }
        if (!File(photoDirectory).exists()) {
            File(photoDirectory).mkdirs()
        }
        // Each file is named by its capture time in milliseconds plus ".png", inside
        // photoDirectory.
        val photoFile = File(
            photoDirectory,
            System.currentTimeMillis().toString() + ".png"
        )
        val outputFileOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata)
            .build()
        // Callbacks arrive on cameraExecutor, which is why onImageSaved switches to the UI thread
        // before touching views.
        imageCapture.takePicture(outputFileOptions, cameraExecutor, object : ImageCapture.OnImageSavedCallback {

            override fun onError(exception: ImageCaptureException) {
                Log.e("ComicCameraActivity", "Photo capture failed: ${exception.message}")
                exception.printStackTrace()
            }

            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                savedImageUri = if (outputFileResults.savedUri == null) {
                    Uri.fromFile(photoFile)
                } else {
                    outputFileResults.savedUri
                }
                runOnUiThread {
                    // Hides the live preview and the capture controls and shows the captured image
                    // in their place, before the file is post-processed.
                    previewView.visibility = View.GONE
                    rl_take_picture.visibility = View.GONE
                    iv_take_image_show.visibility = View.VISIBLE
                    rl_setting_take_camera.visibility = View.GONE
                    Glide.with(this@CameraActivity).load(savedImageUri).into(iv_take_image_show)
                    handleCapturedImage(savedImageUri)
                }
            }

        })
    }

    fun switchCamera() {
        // startCamera unbinds everything and rebinds with the new selector, and it also creates a
        // fresh imageCapture.
        cameraSelector = if (cameraSelector == DEFAULT_BACK_CAMERA) {
            DEFAULT_FRONT_CAMERA
        } else {
            DEFAULT_BACK_CAMERA
        }
        startCamera()
    }

    private val displayManager by lazy {
        getSystemService(
            DISPLAY_SERVICE
        ) as DisplayManager
    }

    override fun initView() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        // Both flags are written as true every time this screen's data is initialised.
        SpUtils.put("isFirst", true)
        SpUtils.put("isFirst3", true)
        // The "comera_dialog_count" counter rises by one per visit while it is below 10, so
        // starting from 0 it stops at 10.
        var dialogCount = DialogCountPrefs.getInstance().get("comera_dialog_count", 0)
        if (dialogCount < 10) {
            dialogCount++
            DialogCountPrefs.getInstance().set("comera_dialog_count", dialogCount)
        }
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)
        // Assigning flashMode triggers the observable below, which sets the flash icon, so this
        // also initialises the icon.
        flashMode = ImageCapture.FLASH_MODE_OFF
        // Posting delays the work until previewView is attached, so its display can be read for
        // displayId and for the rotation and metrics used in startCamera.
        previewView.post {
            // Keep track of the display in which this view is attached
            displayId = previewView.display.displayId

            // Set up the camera and its use cases
            startCamera()
        }
        // Toggles between off and on. It updates the bound capture immediately, and later rebinds
        // read flashMode in startCamera.
        iv_light.setOnClickListener {
            DialogUtils.withPermission(this@CameraActivity) {
                flashMode =
                    if (flashMode == ImageCapture.FLASH_MODE_OFF) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
                imageCapture?.flashMode = flashMode
            }
        }
        iv_close.setOnClickListener {
            finish()
        }
        ClickUtils.setOnDebounceListener(tv_switch_camera, object : ClickUtils.OnDebounceListener {
            override fun onDebounceClick() {
                DialogUtils.withPermission(this@CameraActivity) {
                    switchCamera()
                }
            }
        })

        // The capture runs only through the permission request, with request code 2, and the
        // debounce guards against repeated taps.
        ClickUtils.setOnDebounceListener(iv_take_picture, object : ClickUtils.OnDebounceListener {
            @SuppressLint("CheckResult")
            override fun onDebounceClick() {
                DialogUtils.requestPermission(this@CameraActivity, DialogUtils.permissions(), 2) {
                    takePicture()
                }
            }
        })

    }

    /**
     * Every assignment, including one to the same value, refreshes the icon to flash_on or
     * flash_off.
     */
    private var flashMode by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, it ->
        iv_light.setImageResource(if (it == ImageCapture.FLASH_MODE_ON) R.mipmap.flash_on else R.mipmap.flash_off)
    }

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        // Only reacts to the display that hosts previewView. It returns Unit either way, so the
        // expression body satisfies the listener's signature.
        override fun onDisplayChanged(changedDisplayId: Int) = previewView?.let { view ->
            if (changedDisplayId == displayId) {
                Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
                imageCapture?.targetRotation = view.display.rotation
            }
        } ?: Unit
    }

    /**
     * Maps device tilt in degrees to a target rotation for the saved image. For example, 100 gives
     * ROTATION_270, 180 gives ROTATION_180, 300 gives ROTATION_90, and 20 or 350 give ROTATION_0.
     * The listener is enabled in onStart and disabled only in onDestroy.
     */
    private val orientationListener by lazy {
        object : OrientationEventListener(this) {
            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) return
                val rotation = when (orientation) {
                    in 45 until 135 -> Surface.ROTATION_270
                    in 135 until 225 -> Surface.ROTATION_180
                    in 225 until 315 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
                // Readings taken before startCamera has created imageCapture are dropped.
                if (imageCapture != null) {
                    imageCapture!!.targetRotation = rotation
                }
            }
        }
    }

    /**
     * Picks whichever standard ratio is closer to the long-to-short side ratio. For 1080x2400 the
     * ratio is 2.22, about 0.89 away from 4:3 and 0.44 away from 16:9, so the result is 16:9. A
     * 1200x1600 view gives exactly 4:3, and ties also go to 4:3.
     */
    fun getAspectRatio(width: Int, height: Int): Int {
        var previewRatio = max(width, height).toDouble() / min(width, height)
        return if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    fun startCamera() {
        // The listener runs on the main executor, so views and the lifecycle can be used directly
        // inside it.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            try {
                // If the provider fails to load, a toast is shown and no use cases are bound, so
                // imageCapture keeps its previous value.
                cameraProvider = cameraProviderFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "Error starting camera", Toast.LENGTH_SHORT).show()
                return@addListener
            }

            val metrics = DisplayMetrics().also { previewView.display.getRealMetrics(it) }
            val screenAspectRatio = getAspectRatio(metrics.widthPixels, metrics.heightPixels)

            val rotation = previewView.display.rotation

            val cameraProvider =
                cameraProvider ?: throw IllegalStateException("Camera initialization failed.")

            // All three use cases ask for 1080x1920 at the current display rotation. CameraX
            // treats this as a target and may choose a nearby supported size.
            preview = Preview.Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()

            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()

            // Each frame is closed as soon as it arrives. Closing it is what lets CameraX deliver
            // the next analysis frame.
            val imageAnalysis = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080, 1920))
                .setTargetRotation(rotation)
                .build().apply {
                    setAnalyzer(cameraExecutor) { image -> image.close() }
                }

            // Removes the previous binding, for example after a camera switch, so the new set of
            // use cases can be bound to the same lifecycle.
            cameraProvider.unbindAll()

            try {
                cameraProvider.bindToLifecycle(this, cameraSelector, preview, imageCapture, imageAnalysis)

                // The surface provider is attached after binding, so the preview starts drawing
                // into previewView once the camera is running.
                preview?.setSurfaceProvider(previewView.surfaceProvider)
            } catch (exc: Exception) {
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }

        }, ContextCompat.getMainExecutor(this))
    }

    private fun handleCapturedImage(uri: Uri?) {
        // Converts the saved URI to a file path. Every later step reads and overwrites the file at
        // that path.
        val picSavePath = FileUtils.getPath(this, uri)

        // The uppercased manufacturer and SDK level choose the branch. Under the first two checks
        // the file is left as saved. Under the third, only back-camera photos are rotated and
        // mirrored. On other devices only front-camera photos are mirrored. Any case not covered
        // leaves the file untouched.
        val manufacturer = Build.MANUFACTURER.uppercase()
        if (manufacturer == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The saved image is left unchanged on OPPO with Android 10 and above
        } else if (manufacturer == "VIVO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The saved image is left unchanged on VIVO with Android 10 and above
        } else if (manufacturer == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            var imageBitmap = BitmapFactory.decodeFile(picSavePath)
            if (cameraSelector == DEFAULT_BACK_CAMERA) {
                // When ImageUtils.getRotation reports a non-zero value for the file, the bitmap
                // goes through ImageUtils.rotate before mirroring.
                val rotation = ImageUtils.getRotation(picSavePath)
                if (rotation != 0) {
                    imageBitmap = ImageUtils.rotate(imageBitmap, rotation)
                }

                // Mirror the image horizontally
                val matrix = Matrix()
                // Scaling x by -1 flips the image left to right, and createBitmap with this matrix
                // returns a filtered copy of the same size.
                matrix.postScale(-1f, 1f)
                val mirroredBitmap =
                    Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.width, imageBitmap.height, matrix, true)


                if (!File(picSavePath).exists()) {
                    File(picSavePath).mkdirs()
                }
                try {
                    // Overwrites the original file in place. PNG is lossless, so the quality value
                    // 90 has no effect on the output.
                    FileOutputStream(File(picSavePath)).use { fOut ->
                        if (mirroredBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut)) {
                            fOut.flush()
                        } else {
                            // A failed compress is turned into an exception so it takes the same
                            // path as write errors: a toast, finish, and no preview screen.
                            throw IOException("Failed to write the image")
                        }
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, "Error saving image", Toast.LENGTH_SHORT).show()
                    finish()
                    return
                }
            }
        } else if (cameraSelector == DEFAULT_FRONT_CAMERA) {
            // This branch is reached by front-camera photos on devices outside the three
            // manufacturer checks above.
            var imageBitmap = BitmapFactory.decodeFile(picSavePath)

            // Mirror the image horizontally
            val matrix = Matrix()
            matrix.postScale(-1f, 1f)
            val mirroredBitmap = Bitmap.createBitmap(imageBitmap, 0, 0, imageBitmap.width, imageBitmap.height, matrix, true)
            if (!File(picSavePath).exists()) {
                File(picSavePath).mkdirs()
            }
            try {
                FileOutputStream(File(picSavePath)).use { fOut ->
                    if (mirroredBitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut)) {
                        fOut.flush()
                    } else {
                        throw IOException("Failed to write the image")
                    }
                }
            } catch (e: Exception) {
                Toast.makeText(this, "Error saving image", Toast.LENGTH_SHORT).show()
                finish()
                return
            }
        }

        // After any rewrite, the path is recorded, the media scanner is asked to index the file,
        // and the preview screen receives the path list before this screen finishes.
        imagePaths.add(picSavePath)
        sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$picSavePath")))
        val intent = Intent(this@CameraActivity, ImagePreviewActivity::class.java)
        intent.putStringArrayListExtra("imageUriList", imagePaths)
        startActivity(intent)
        ActivityStack.getInstance().open(ChoosePictureActivity())
        finish()
    }

    /**
     * Evaluated on first use, which is the first capture. The result is the path of
     * FileUtils.rootDir() with a folder named after the app appended.
     */
    private val photoDirectory by lazy {
        FileUtils.rootDir().path + "/" + resources.getString(R.string.app_name)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_camera
    }

    /**
     * Releases what initData set up: the executor stops taking new tasks, and both listeners stop
     * calling into this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        // Shut down our background executor

        cameraExecutor.shutdown()

        // Unregister the listeners
        displayManager.unregisterDisplayListener(displayListener)
        orientationListener.disable()
    }

    override fun onStart() {
        super.onStart()
        // Enabled on every start and never disabled on stop, so rotation updates keep arriving
        // while the activity is in the background.
        orientationListener.enable()
    }
}
