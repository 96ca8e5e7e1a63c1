/*
 * Runs the feedback and contact screens and the network clients against a local ApiServer. The
 * tests check input checks, the radio buttons that set the type, the sent JSON, how errors become
 * toasts, and QQ copying. Some tests start no server on purpose, so the call fails.
 */
package com.app.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import app.feedback.remote.FeedbackRemoteDataSource
import com.app.model.result.ApiResult
import com.lf.camera.peachair.R
import com.valberex.editor.waitUntil
import core.network.api.ApiFactory
import core.network.api.RetrofitClient
import com.data.bean.ConfigRequest
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ApiServer

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    /**
     * Null for tests that want requests refused; tearDown stops it only when one was started.
     */
    private var server: ApiServer? = null

    @After
    fun tearDown() {
        // Stops the server before Koin so the port is free for the next test.
        server?.stop()
        stopKoin()
    }

    /**
     * Reads the first clipboard item; the !! throws if nothing was copied.
     */
    private fun clip() = (RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
        .primaryClip!!.getItemAt(0).text.toString()

    @Test
    fun networkClientsReadTheApiAndFailuresBecomeErrors() = runBlocking {
        server = ApiServer(agreements = mapOf(1 to "http://x/p", 7 to "http://x/s"),
            version = mapOf("versionId" to "2.0.0"), configStatus = 1).start()
        val list = RetrofitClient(1).getApiService().getProtocolList()
        assertEquals(200, list.code)
        assertEquals(listOf(1 to "http://x/p", 7 to "http://x/s"), list.data.map { it!!.protocolType to it.protocolUrl })
        val config = ApiFactory(1).create().checkUpdate(ConfigRequest().apply { configKey = "version_message_info" })
        assertEquals(1, config.data.status)
        assertTrue(config.data.configValue!!.contains("2.0.0"))
        // A refused connection comes back as ApiResult.Error.
        server!!.stop()
        assertTrue(FeedbackRemoteDataSource().getSMS(emptyMap(), "13800000000", "login") is ApiResult.Error)
    }

    @Test
    fun feedbackValidatesAndSendsThroughTheViewModel() {
        server = ApiServer().start()
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        assertEquals("意见反馈", activity.findViewById<TextView>(R.id.tv_title).text)
        val phone = activity.findViewById<EditText>(R.id.et_phone)
        val idea = activity.findViewById<EditText>(R.id.et_idea)
        val commit = activity.findViewById<TextView>(R.id.tv_commit)
        phone.setText("1380013800")
        idea.setText("hello")
        commit.performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        phone.setText("12800138000")
        commit.performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        phone.setText("13800138000")
        idea.setText("  \n ")
        commit.performClick()
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())

        for ((id, type) in listOf(R.id.rb_ts to 2, R.id.rb_gz to 3, R.id.rb_jy to 1, R.id.rb_qt to 99)) {
            activity.findViewById<RadioButton>(id).performClick()
            assertEquals(type, activity.feedbackType)
        }
        idea.setText("  too dark \n")
        // Sending is asynchronous, so the test waits for finish. The body holds the trimmed
        // content, the phone, the last chosen type (99), the app source and version, and a
        // deviceId.
        commit.performClick()
        waitUntil { activity.isFinishing }
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
        val sent = server!!.feedback.single()
        assertEquals("tqxjC", sent["appSource"].asString)
        assertEquals("1.0.0", sent["appVersion"].asString)
        assertEquals("too dark", sent["content"].asString)
        assertEquals("13800138000", sent["contactInformation"].asString)
        assertEquals(99, sent["feedbackType"].asInt)
        assertTrue(sent.has("deviceId"))
    }

    @Test
    fun failedSubmitToastsTheErrorAndFinishes() {
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.et_phone).setText("13800138000")
        activity.findViewById<EditText>(R.id.et_idea).setText("x")
        activity.findViewById<TextView>(R.id.tv_commit).performClick()
        waitUntil { activity.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().contains("127.0.0.1"))
    }

    @Test
    fun complaintModeAndContactDialogCopiesQq() {
        val intent = Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("jubao_type", 11)
        val activity = Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()
        assertEquals("投诉举报", activity.findViewById<TextView>(R.id.tv_title).text)
        assertTrue(activity.findViewById<RadioButton>(R.id.rb_ts).isChecked)
        assertEquals(2, activity.feedbackType)
        activity.findViewById<TextView>(R.id.tv_lxkf).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<TextView>(R.id.tv_dialog_copy_qq).performClick()
        assertEquals("123456789", clip())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<android.view.View>(R.id.iv_contact_close).performClick()
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun contactPageCopiesQqAndGoesBack() {
        val activity = Robolectric.buildActivity(ContactActivity::class.java).setup().get()
        activity.findViewById<TextView>(R.id.qqfz).performClick()
        assertEquals("987654321", clip())
        activity.findViewById<android.view.View>(R.id.iv_back).performClick()
        assertTrue(activity.isFinishing)
    }
}
