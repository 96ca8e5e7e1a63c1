/*
 * Robolectric tests with native graphics for the photo tools: the single-picture gallery, the
 * remote compose step, the result screen that saves to MediaStore, the multi-picture picker and
 * the puzzle that stacks pictures. Pictures come from EditorTest's photo() and addRow() helpers.
 * The compose step talks to a MockWebServer on loopback port 18080, created only by compose().
 * Saving failures are produced by RefusingMediaProvider or by an output stream that throws.
 * launch() builds an explicit intent for the class, applies the extras lambda and drives the
 * activity to resumed.
 */
package com.camera.app.ui

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.util.Gates
import com.bramerel.editor.puzzle.adapter.CheckedImageAdapter
import com.bramerel.editor.puzzle.adapter.ImageGridAdapter
import com.camera.app.ui.adapter.PuzzleAdapter
import com.lf.camera.peachair.R
import com.mitetro.qqoaisc.crop.CropActivity
import com.valberex.editor.*
import lib.ui.common.widget.dialog.ExitDialog
import lib.utils.common.DataCache
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.OutputStream
import java.net.InetAddress
import java.time.Duration

/** A media store that refuses every row. */
class RefusingMediaProvider : ContentProvider() {
    override fun onCreate() = true
    /**
     * Any insert throws, so a save through MediaStore fails at the insert step.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri = throw IllegalArgumentException("refused")
    /**
     * Queries return no cursor.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoToolsTest : EditorTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Null unless compose() ran, hence the null-safe shutdown in tearDown.
     */
    private var server: MockWebServer? = null

    @After
    fun tearDown() {
        server?.shutdown()
    }

    private fun <T : Activity> launch(c: Class<T>, extras: Intent.() -> Unit = {}) =
        Robolectric.buildActivity(c, Intent(app, c).apply(extras)).setup().get()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun galleryListsPicturesNewestFirstAndOpensTheToolOfTheType() {
        shadowOf(app).grantPermissions(*Gates.STORAGE)
        val (a, b) = photo("a.png", Color.RED) to photo("b.JPG", Color.BLUE)
        // Rows are a, a GIF, a path with no file and b. The gallery is expected to list only b
        // then a: newest first, with the GIF and the missing file left out, and the uppercase JPG
        // extension accepted.
        listOf(a, File(app.cacheDir, "c.gif").apply { writeText("gif") }.path, "/gone/d.png", b).forEach { addRow(it) }
        // Each triple is a gallery type, the screen it should open and the extra that screen
        // should receive: 11 and 12 both open CropActivity, with crop_type 1 and 9, and 5 opens
        // the compose screen with type 5.
        for ((type, target, extra) in listOf(Triple(11, CropActivity::class.java, "crop_type" to 1),
            Triple(12, CropActivity::class.java, "crop_type" to 9), Triple(5, PictureHcTTBaseActivity::class.java, "type" to 5))) {
            val activity = launch(ImageGalleryActivity::class.java) { putExtra("type", type) }
            val rv = activity.findViewById<RecyclerView>(R.id.rv)
            assertEquals(listOf(b, a), activity.adapter!!.data.map { it.url })
            click(activity, R.id.tv_sure)
            assertEquals("未选择照片", toast())
            // Tapping b then a leaves only a selected, so a second tap replaces the first pick
            // instead of adding to it.
            gridCell(rv, 0).findViewById<View>(R.id.iv_img).performClick()
            gridCell(rv, 1).findViewById<View>(R.id.iv_img).performClick()
            assertEquals(listOf(a), activity.selectedUris)
            click(activity, R.id.tv_sure)
            val next = shadowOf(activity).nextStartedActivity
            assertEquals(target.name, next.component!!.className)
            assertEquals(a, next.getStringExtra("imageUri"))
            assertEquals(extra.second, next.getIntExtra(extra.first, 0))
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun galleryLoadsAndOpensTheCameraThroughThePermissionHelpers() {
        val a = photo("a.png", Color.RED)
        addRow(a)
        val activity = launch(ImageGalleryActivity::class.java) { putExtra("type", 11) }
        // Storage is not granted, so nothing is loaded and the permission tip dialog is shown.
        assertTrue(activity.adapter!!.data.isEmpty())
        // The tip's button opens the settings page; back from it with the permission, the pictures load.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.bt_setting).performClick()
        val settings = shadowOf(activity).nextStartedActivityForResult
        shadowOf(app).grantPermissions(*Gates.STORAGE)
        // Coming back from settings with the permission now granted loads the pictures, even
        // though the result is RESULT_CANCELED.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        assertEquals(listOf(a), activity.adapter!!.data.map { it.url })
        shadowOf(app).grantPermissions(*Gates.CAMERA)
        activity.requestCameraPermission()
        val camera = shadowOf(activity).nextStartedActivityForResult
        assertEquals(ComicCameraActivity::class.java.name, camera.intent.component!!.className)
        assertTrue(camera.intent.getBooleanExtra("isTake", false))
        val shot = photo("shot.png", Color.GREEN)
        // The camera's imageUri result becomes the selection, which is why sure passes on the shot
        // path instead of a.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, Intent().putExtra("imageUri", shot))
        click(activity, R.id.tv_sure)
        assertEquals(shot, shadowOf(activity).nextStartedActivity.getStringExtra("imageUri"))
    }

    private fun compose(response: MockResponse): PictureHcTTBaseActivity {
        // Exactly one response is queued, so only the first request gets it.
        server = MockWebServer().apply { enqueue(response); start(InetAddress.getByName("127.0.0.1"), 18080) }
        // Type 7 with a red source picture; the test below expects the type to go out as the
        // string "7" and the picture as Base64.
        return launch(PictureHcTTBaseActivity::class.java) { putExtra("type", 7).putExtra("imageUri", photo("src.png", Color.RED)) }
    }

    @Test
    fun composeSendsThePictureWithItsTypeAndOpensTheResult() {
        val activity = compose(effectResponse(Color.GREEN))
        waitUntil { activity.isFinishing }
        val request = server!!.takeRequest()
        assertEquals("/api/ai/effect", request.path)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("7", body.getString("type"))
        val sent = Base64.decode(body.getString("image"), Base64.DEFAULT)
        // Decodes the uploaded image back from Base64 and checks that the red source picture was
        // sent.
        assertEquals(Color.RED, BitmapFactory.decodeByteArray(sent, 0, sent.size).getPixel(0, 0))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(ResultCameraTTBaseActivity::class.java.name, next.component!!.className)
        // The result screen gets a saved file that holds the green picture from the response.
        assertEquals(Color.GREEN, pixel(next.getStringExtra("savePath")!!))
    }

    @Test
    fun aRefusedComposeStaysWithAToast() {
        // HTTP 200 carrying code 500 in the body is treated as a failure: a toast, and the screen
        // stays open.
        val activity = compose(MockResponse().setBody("""{"code":500,"message":"busy","data":null}"""))
        waitUntil { toast() == "合成失败，请重试" }
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    private fun result() = launch(ResultCameraTTBaseActivity::class.java) { putExtra("savePath", photo("r.png", Color.BLUE)) }

    @Test
    fun resultSavesToMediaStoreAndTemplatesThenCompletes() {
        // The templates list is seeded so the test can check that the saved path goes in front of
        // the existing entry.
        DataCache.getInstance().setDataList("templates", listOf("old.png"))
        val activity = result()
        val path = activity.savePath!!
        val button = activity.findViewById<TextView>(R.id.tv_complte)
        button.performClick()
        // media is EditorTest's record of MediaStore inserts; the single row's DATA column must be
        // the saved path.
        assertEquals(path, media.rows.single().getAsString(MediaStore.MediaColumns.DATA))
        assertEquals(listOf(path, "old.png"), DataCache.getInstance().getDataList<String>("templates"))
        shadowOf(Looper.getMainLooper()).idle()
        val found = ArrayList<View>()
        // The loading dialog is found by its "loading" tag and must show the loading_saving text
        // once.
        activity.supportFragmentManager.findFragmentByTag("loading")!!.requireView()
            .findViewsWithText(found, app.getString(R.string.loading_saving), View.FIND_VIEWS_WITH_TEXT)
        assertEquals(1, found.size)
        // After 2 s the success toast appears and the button reads 完成; a second press then
        // finishes the activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals("保存成功", toast())
        assertEquals("完成", button.text)
        button.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aRefusedMediaInsertIsNeitherListedNorReportedSaved() {
        // The refusing provider is registered on MediaStore's authority, so the insert throws. The
        // templates list stays unchanged, the failure toast is shown and the button keeps its
        // label.
        Robolectric.setupContentProvider(RefusingMediaProvider::class.java, MediaStore.AUTHORITY)
        DataCache.getInstance().setDataList("templates", listOf("old.png"))
        val button = result().findViewById<TextView>(R.id.tv_complte)
        button.performClick()
        idle(2)
        assertEquals(listOf("old.png"), DataCache.getInstance().getDataList<String>("templates"))
        assertEquals("保存失败", toast())
        assertEquals("保存", button.text)
    }

    @Test
    fun resultCloseAsksThroughTheExitDialog() {
        val activity = result()
        click(activity, R.id.iv_close)
        val dialog = ShadowDialog.getLatestDialog() as ExitDialog
        dialog.findViewById<View>(R.id.tv_exit_cancel).performClick()
        assertFalse(activity.isFinishing)
        click(activity, R.id.iv_close)
        // Confirm is pressed on the dialog captured after the first close, so this relies on the
        // activity showing that same ExitDialog instance again.
        dialog.findViewById<View>(R.id.tv_exit_confirm).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pickerChecksRefusesAndOpensThePuzzle() {
        shadowOf(app).grantPermissions(*Gates.STORAGE)
        val good = (1..7).map { photo("p$it.png", Color.RED) }
        // Rows are seven red pictures, a 2x3001 blue one and a text file named .png. Listed newest
        // first, cell 0 is the text file, cell 1 is the tall picture, and cells 2 to 8 are p7 down
        // to p1.
        val rows = good + photo("tall.png", Color.BLUE, 2, 3001) + File(app.cacheDir, "bad.png").apply { writeText("x") }.path
        rows.forEach { addRow(it) }
        val activity = launch(ChoosePictureTTBaseActivity::class.java)
        val grid = activity.findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        val strip = activity.findViewById<RecyclerView>(R.id.choose_picture_recycler_checked)
        val cells = (grid.adapter as ImageGridAdapter).data
        fun check(i: Int) = gridCell(grid, i).findViewById<View>(R.id.ll_home_check).performClick()
        assertEquals(rows.reversed(), cells.map { it.url })
        check(0)
        // The unreadable file gets the display-error toast and the 3001-pixel-tall one gets the
        // too-large toast; neither is checked.
        assertEquals("该图片显示错误，请选择其他图片", toast())
        check(1)
        assertEquals("该图片过大，请选择其他图片", toast())
        click(activity, R.id.choose_picture_start_puzzle)
        assertEquals("请选择至少2张图片", toast())
        (2..8).forEach { check(it) }
        // Checking cells 2 to 8 picks all seven good pictures, one over the six-picture limit.
        assertEquals("7", activity.findViewById<TextView>(R.id.choose_picture_selected_quantity).text)
        click(activity, R.id.choose_picture_start_puzzle)
        assertEquals("图片不能超过6张", toast())
        // Unchecking cell 2 removes p7; deleting strip cell 0 then removes p6, leaving p5 to p1 in
        // both the strip and the checked grid cells.
        check(2)
        gridCell(strip, 0).findViewById<View>(R.id.iv_delete).performClick()
        val picked = good.reversed().drop(2)
        assertEquals(picked, (strip.adapter as CheckedImageAdapter).data)
        assertEquals(picked, cells.filter { it.isChecked }.map { it.url })
        click(activity, R.id.choose_picture_start_puzzle)
        waitUntil { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val puzzle = shadowOf(activity).nextStartedActivityForResult
        assertEquals(picked, puzzle.intent.getStringArrayListExtra("imageUriList"))
        // When the puzzle screen returns RESULT_OK, the picker finishes.
        shadowOf(activity).receiveResult(puzzle.intent, Activity.RESULT_OK, null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pickerKeepsItsPicksAcrossARestartAndDropsAGonePhotoFromTheStrip() {
        shadowOf(app).grantPermissions(*Gates.STORAGE)
        val (a, b) = photo("a.png", Color.RED) to photo("b.png", Color.BLUE)
        listOf(a, b).forEach { addRow(it) }
        val controller = Robolectric.buildActivity(ChoosePictureTTBaseActivity::class.java).setup()
        val grid = controller.get().findViewById<RecyclerView>(R.id.choose_picture_recycler_list)
        val strip = controller.get().findViewById<RecyclerView>(R.id.choose_picture_recycler_checked)
        fun check(i: Int) = gridCell(grid, i).findViewById<View>(R.id.ll_home_check).performClick()
        check(0)
        check(1)
        // b is deleted while picked, before the restart.
        File(b).delete()
        controller.pause().stop().restart().start().resume()
        // After the restart the grid no longer lists b, so cell 0 is a and the tap unchecks it; b
        // stays in the strip until it is deleted there.
        check(0)
        assertEquals(listOf(b), (strip.adapter as CheckedImageAdapter).data)
        gridCell(strip, 0).findViewById<View>(R.id.iv_delete).performClick()
        assertEquals(emptyList<String>(), (strip.adapter as CheckedImageAdapter).data)
        assertEquals("0", controller.get().findViewById<TextView>(R.id.choose_picture_selected_quantity).text)
    }

    private fun puzzle(vararg paths: String) =
        launch(PuzzleActivity::class.java) { putStringArrayListExtra("imageUriList", arrayListOf(*paths)) }

    @Test
    fun puzzleStacksThePicturesAtOneWidthAndSaves() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val out = ByteArrayOutputStream()
        // Bytes written to the first inserted image row (id 1) are captured in out, so the saved
        // picture can be decoded.
        shadowOf(app.contentResolver).registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), out)
        // A 200x100 red picture and a 100x100 blue one.
        val paths = arrayOf(photo("wide.png", Color.RED, 200, 100), photo("square.png", Color.BLUE, 100, 100))
        val activity = puzzle(*paths)
        assertEquals(paths.toList(), (activity.findViewById<RecyclerView>(R.id.puzzle_recycler).adapter as PuzzleAdapter).data)
        click(activity, R.id.puzzle_save)
        waitUntil { activity.isFinishing }
        assertEquals("图片保存成功", toast())
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val saved = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size())
        // Stacked at one width of 100: the red picture scales to 100x50 and sits above the 100x100
        // blue one, so the height is 150. Pixel (50, 20) falls in the red part and (50, 120) in
        // the blue part.
        assertEquals(100 to 150, saved.width to saved.height)
        assertTrue(Color.red(saved.getPixel(50, 20)) > 200 && Color.blue(saved.getPixel(50, 120)) > 200)
    }

    @Test
    fun aPuzzleThatCannotBeWrittenIsNotReportedSavedAndLeavesNoRow() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        val row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)
        shadowOf(app.contentResolver).registerOutputStream(row, object : OutputStream() {
            // Any write throws, so the save fails after the row has been inserted.
            override fun write(b: Int) = throw IOException("full")
        })
        val activity = puzzle(photo("a.png", Color.RED), photo("b.png", Color.BLUE))
        click(activity, R.id.puzzle_save)
        waitUntil { toast() != null }
        assertEquals("图片过大，请重新选择图片", toast())
        assertFalse(activity.isFinishing)
        // The failed write leaves exactly one delete, for the inserted row, so no empty row
        // remains.
        assertEquals(listOf(row), shadowOf(app.contentResolver).deleteStatements.map { it.uri })
    }

    @Test
    fun aPuzzlePictureThatCannotBeReadIsReportedTooLarge() {
        // A path with no file behind it cannot be read, and that also leads to the too-large toast
        // with the screen left open.
        val activity = puzzle(photo("a.png", Color.RED, 10, 10), "/gone/b.png")
        click(activity, R.id.puzzle_save)
        waitUntil { toast() == "图片过大，请重新选择图片" }
        assertFalse(activity.isFinishing)
    }
}
