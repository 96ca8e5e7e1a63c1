package com.valberex.editor.result

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import com.google.gson.JsonParser
import com.lf.camera.peachair.R
import com.valberex.editor.*
import core.ai.cartoon.request.dialog.LoadingDialog
import core.ai.cartoon.request.dialog.TipDialog
import core.util.helper.Base64Utils
import core.util.helper.ImageUtils
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.*
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CartoonEditActivityTest : EditorTest() {
    /**
     * Started in setUp and shut down in tearDown, so each test binds the fixed port afresh.
     */
    private val server = MockWebServer()
    /**
     * An 8×8 solid blue PNG written to the cache when the test instance is built.
     */
    private val original = photo("me.png", Color.BLUE)

    @Before
    fun setUp() = server.start(InetAddress.getByName("127.0.0.1"), 18080)

    @After
    fun tearDown() = server.shutdown()

    /**
     * target_age is put only when age > 0, so the default of -1 sends no age extra.
     */
    private fun <T : Activity> launch(page: Class<T>, type: Int = 1, age: Int = -1) = Robolectric.buildActivity(page,
        Intent().putExtra("imageUri", original).putExtra("type", type).apply { if (age > 0) putExtra("target_age", age) }).setup().get()

    /**
     * Takes the next recorded request in arrival order, waiting up to 5 s; !! fails if none
     * arrived.
     */
    private fun sent() = JsonParser().parse(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8()).asJsonObject

    /**
     * Indices 0 to 5 whose view_select_N view is shown, with ids looked up by name; for example,
     * listOf(1) means only view_select_1 is visible.
     */
    private fun marked(a: Activity) = (0..5).filter { a.findViewById<View>(a.resources.getIdentifier("view_select_$it", "id", a.packageName)).isShown }

    /**
     * Counts every TipDialog shown so far, so each failed request raises the count by one.
     */
    private fun tips() = ShadowDialog.getShownDialogs().count { it is TipDialog }

    @Test
    fun styleSendsThePhotoKeepsTheResultAndSavesIt() {
        server.enqueue(effectResponse(Color.RED))
        val a = launch(CartoonEditActivity::class.java)
        assertEquals(listOf(0), marked(a))
        click(a, R.id.rl_rmf)
        val loading = ShadowDialog.getLatestDialog() as LoadingDialog
        assertTrue(loading.isShowing)
        waitUntil { !loading.isShowing }
        val body = sent()
        assertEquals("jpcartoon_head", body["type"].asString)
        // Compared with near, since the sent image may carry lossy rounding, to confirm the
        // uploaded image is the blue original.
        assertTrue(near(Color.BLUE, ImageUtils.toBitmap(Base64Utils.decode(body["image"].asString))!!.getPixel(0, 0)))
        assertEquals(listOf(1), marked(a))

        click(a, R.id.rl_yutu)
        click(a, R.id.rl_rmf)
        // Going back to row 0 and then choosing the same style again reuses the kept result, so no
        // second request is made.
        assertEquals(1, server.requestCount)
        click(a, R.id.tv_save)
        assertEquals("保存完成", ShadowToast.getTextOfLatestToast())
        assertTrue(a.isFinishing)
        assertEquals(Color.RED, pixel(savedPath()))
        // The saved row is typed as PNG, which is why the red check above can be exact.
        assertEquals("image/png", media.rows.last().getAsString(android.provider.MediaStore.MediaColumns.MIME_TYPE))
    }

    @Test
    fun failedStyleShowsTipStaysUncachedAndRowZeroSavesTheOriginal() {
        // Two failures are queued: an HTTP 200 whose body reports code 500, then a plain HTTP 500;
        // each must end in a tip.
        server.enqueue(MockResponse().setBody("""{"code":500,"message":"busy","data":null}"""))
        server.enqueue(MockResponse().setResponseCode(500))
        val a = launch(CartoonEditActivity::class.java)
        click(a, R.id.rl_qtrmf)
        waitUntil { tips() == 1 }
        click(a, R.id.tv_save)
        assertEquals("图像合成失败，请重新合成", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        // A second click sends a new request, showing that the failed style was not cached.
        click(a, R.id.rl_qtrmf)
        waitUntil { tips() == 2 }
        assertEquals(listOf("jpcartoon", "jpcartoon"), listOf(sent(), sent()).map { it["type"].asString })

        click(a, R.id.rl_yutu)
        click(a, R.id.tv_save)
        assertTrue(a.isFinishing)
        // This save is checked through the data URI of the last broadcast intent; the file it
        // points to holds the blue original.
        assertEquals(Color.BLUE, pixel(shadowOf(a).broadcastIntents.last().data!!.path!!))
    }

    @Test
    fun aiEffectPageSendsTypeAndAgeAndSavesTheResult() {
        server.enqueue(effectResponse(Color.GREEN))
        // Type 4 with age 30; the request goes out at launch without any click.
        val a = launch(EditActivityG::class.java, 4, 30)
        waitUntil { !(ShadowDialog.getLatestDialog() as LoadingDialog).isShowing }
        val body = sent()
        // The type is sent as the string "4", and the age as the number targetAge.
        assertEquals("4", body["type"].asString)
        assertEquals(30, body["targetAge"].asInt)
        click(a, R.id.tv_save)
        assertTrue(a.isFinishing)
        assertEquals(Color.GREEN, pixel(savedPath()))
    }

    @Test
    fun failedAiEffectSaysSoAndKeepsTheOriginal() {
        server.enqueue(MockResponse().setResponseCode(500))
        val a = launch(EditActivityC::class.java, 8)
        waitUntil { tips() == 1 }
        // Launched without an age, so the body has no targetAge field.
        assertFalse(sent().has("targetAge"))
        click(a, R.id.tv_save)
        assertEquals("图像合成失败，请重新合成", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
    }
}
