/*
 * Drives SettingsActivity under Robolectric, with ApiServer standing in for the backend. The tests
 * check the consent gate on every item, page navigation, version comparison and the update dialog,
 * login and logout, and the account-deletion and consent-revoking flows. The last two wipe data on
 * a 3-second timer that the tests move with the main looper clock.
 */
package com.app.ui.settings

import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.CookieManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.app.ui.activity.ContactActivity
import com.app.ui.activity.FeedbackActivity
import com.app.ui.login.LoginActivity
import com.lf.camera.peachair.R
import com.valberex.editor.waitUntil
import core.config.privacy.PrivacySettings
import core.dialog.common.UpdateDialog
import core.util.common.LoginHelper
import core.util.common.SpUtils
import core.util.common.VersionUtils
import core.web.agreement.page.WebPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.ApiServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    /**
     * Null in tests that need no server. In the update loop null also stands for a failed call.
     */
    private var server: ApiServer? = null

    @After
    fun tearDown() {
        server?.stop()
        stopKoin()
    }

    /**
     * Builds a new, fully set-up activity on each call.
     */
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private fun SettingsActivity.click(id: Int) = findViewById<View>(id).performClick()
    private fun SettingsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Dialog.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Moves the paused main looper's clock, which runs delayed posts and lets click debounce
     * windows pass.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * The version config the server returns. When must is true the dialog hides its cancel button.
     */
    private fun version(v: String, must: Boolean = false) = mapOf(
        "versionId" to v, "versionBody" to "修复问题", "downloadUrl" to "http://127.0.0.1:18080/app.apk", "mustUpdate" to must
    )

    @Test
    fun versionSwitchAndEveryItemPassTheConsentGate() {
        SpUtils.put("person_p", true)
        val a = settings()
        assertEquals("V 1.0.0", a.text(R.id.tv_version))
        val cb = a.findViewById<CheckBox>(R.id.cb_switch)
        assertTrue(cb.isChecked)
        cb.performClick()
        assertTrue(SpUtils.getBoolean("person_p"))
        ShadowDialog.getLatestDialog().click(R.id.tv_privacy_agree)
        assertFalse(SpUtils.getBoolean("person_p"))
        PrivacySettings.setAgreed(false)
        for (id in listOf(R.id.rl_about, R.id.rl_ys, R.id.rl_xy, R.id.rl_sdk, R.id.rl_detailed, R.id.rl_fb, R.id.rl_update,
            R.id.rl_delete, R.id.rl_delete_user, R.id.tv_ba, R.id.tv_logout, R.id.im_photo)) {
            a.click(id)
            val d = ShadowDialog.getLatestDialog()
            assertTrue(d.isShowing && d.findViewById<View>(R.id.tv_privacy_agree) != null)
            d.click(R.id.tv_privacy_disagree)
            assertNull(shadowOf(a).nextStartedActivity)
        }
    }

    @Test
    fun webPagesAboutAndFeedbackOpen() {
        PrivacySettings.setAgreed(true)
        val a = settings()
        a.click(R.id.tv_ba)
        var next = shadowOf(a).nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, next.component!!.className)
        // The filing URL is fixed in the activity and does not come from prefs.
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", next.getStringExtra(WebPageActivity.EXTRA_URL))
        assertEquals("备案", next.getStringExtra(WebPageActivity.EXTRA_TITLE))
        for ((id, key, title) in listOf(Triple(R.id.rl_ys, "privacy_agreement", "隐私政策"),
            Triple(R.id.rl_xy, "user_agreement", "用户协议"), Triple(R.id.rl_sdk, "sdk_list_agreement", "第三方SDK列表"),
            Triple(R.id.rl_detailed, "detailed_list_agreement", "收集个人信息明示清单"))) {
            // Stored just before the click, so the row must read prefs on each click.
            SpUtils.put(key, "http://127.0.0.1:18080/agreement/$key")
            a.click(id)
            next = shadowOf(a).nextStartedActivity
            assertEquals("http://127.0.0.1:18080/agreement/$key", next.getStringExtra(WebPageActivity.EXTRA_URL))
            assertEquals(title, next.getStringExtra(WebPageActivity.EXTRA_TITLE))
        }
        a.click(R.id.rl_fb)
        assertEquals(FeedbackActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        a.click(R.id.rl_about)
        next = shadowOf(a).nextStartedActivity
        assertEquals(AboutActivity::class.java.name, next.component!!.className)
        val about = Robolectric.buildActivity(AboutActivity::class.java, next).setup().get()
        assertEquals("桃椅相机", about.findViewById<TextView>(R.id.tv_about_name).text.toString())
        assertEquals("V 1.0.0", about.findViewById<TextView>(R.id.tv_about_version).text.toString())
        about.findViewById<View>(R.id.rl_contact).performClick()
        assertEquals(ContactActivity::class.java.name, shadowOf(about).nextStartedActivity.component!!.className)
    }

    @Test
    fun updateOpensTheDialogOnlyForANewerPublishedVersion() {
        assertTrue(VersionUtils.isNewerVersion("1.9", "1.10"))
        assertFalse(VersionUtils.isNewerVersion("1.2.0", "1.2"))
        assertFalse(VersionUtils.isNewerVersion("2.0", "1.9.9"))
        PrivacySettings.setAgreed(true)
        // 1.0.1 against the app's 1.0.0 is newer and mandatory. The dialog shows the version and
        // notes, hides cancel, and on sure opens the download URL while staying open.
        server = ApiServer(version = version("1.0.1", must = true)).start()
        val a = settings()
        a.click(R.id.rl_update)
        waitUntil { ShadowDialog.getLatestDialog() is UpdateDialog }
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.findViewById<TextView>(R.id.tv_update_version).text.contains("1.0.1"))
        assertEquals("修复问题", d.findViewById<TextView>(R.id.tv_update_content).text.toString())
        assertEquals(View.GONE, d.findViewById<View>(R.id.tv_update_cancel).visibility)
        d.click(R.id.tv_update_sure)
        val open = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("http://127.0.0.1:18080/app.apk", open.dataString)
        assertTrue(d.isShowing)
        // Equal version, empty value, status other than 1: the same toast, no dialog; a failed call says so.
        for (next in listOf(ApiServer(version = version("1.0.0")), ApiServer(), ApiServer(version = version("2.0.0"), configStatus = 0), null)) {
            server?.stop()
            server = next?.start()
            // Clears the last toast, so waitUntil waits for this round's toast.
            ShadowToast.reset()
            // Lets the 500 ms click debounce pass before the next tap.
            idleFor(600)
            a.click(R.id.rl_update)
            waitUntil { ShadowToast.getTextOfLatestToast() != null }
            assertEquals(if (next == null) "检查更新失败" else "您已是最新版本", ShadowToast.getTextOfLatestToast())
            // The same dialog object stays latest, so no new update dialog was shown.
            assertTrue(ShadowDialog.getLatestDialog() === d)
        }
    }

    @Test
    fun loginShowsMaskedPhoneAndLogoutClearsIt() {
        PrivacySettings.setAgreed(true)
        val srv = ApiServer().start().also { server = it }
        val a = settings()
        assertEquals("点击头像登录", a.text(R.id.tv_phone))
        assertEquals(View.GONE, a.findViewById<View>(R.id.tv_logout).visibility)
        a.click(R.id.im_photo)
        val started = shadowOf(a).nextStartedActivityForResult
        assertEquals(100, started.requestCode)
        assertEquals(LoginActivity::class.java.name, started.intent.component!!.className)

        val login = Robolectric.buildActivity(LoginActivity::class.java, started.intent).setup().get()
        login.findViewById<EditText>(R.id.et_login_phone).setText("13812345678")
        login.findViewById<View>(R.id.tv_get_code).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast())
        val code = srv.smsCodes.getValue("13812345678")
        ShadowToast.reset()
        // Picks whichever of two fixed codes differs from the real one, so the attempt always
        // fails.
        login.findViewById<EditText>(R.id.et_login_code).setText(if (code == "000000") "111111" else "000000")
        login.findViewById<View>(R.id.tv_login).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        login.findViewById<EditText>(R.id.et_login_code).setText(code)
        login.findViewById<View>(R.id.tv_login).performClick()
        waitUntil { login.isFinishing }
        assertEquals(200, shadowOf(login).resultCode)
        assertTrue(SpUtils.getBoolean("is_login"))
        assertEquals("13812345678", SpUtils.getString("login_phone"))
        assertTrue(SpUtils.getString("login_token").isNotEmpty())

        // Handing the result back refreshes the header: 13812345678 is shown as 138****5678,
        // keeping the first 3 and last 4 digits.
        shadowOf(a).receiveResult(started.intent, 200, null)
        assertEquals("138****5678", a.text(R.id.tv_phone))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_logout).visibility)
        // Logout clears the login flag, token and phone, and restores the hint.
        a.click(R.id.tv_logout)
        assertFalse(SpUtils.getBoolean("is_login"))
        assertEquals("", SpUtils.getString("login_token") + SpUtils.getString("login_phone"))
        assertEquals("点击头像登录", a.text(R.id.tv_phone))
    }

    @Test
    fun deleteAccountClearsEverythingThreeSecondsAfterTheSecondConfirm() {
        PrivacySettings.setAgreed(true)
        LoginHelper().save("13812345678", "t")
        SpUtils.put("push", true)
        CookieManager.getInstance().setCookie("http://127.0.0.1:18080/", "s=1")
        val a = settings()
        a.click(R.id.rl_delete)
        val first = ShadowDialog.getLatestDialog()
        assertEquals("注销提示", first.findViewById<TextView>(R.id.tv_title).text.toString())
        first.click(R.id.tv_sure)
        val second = ShadowDialog.getLatestDialog()
        assertNotSame(first, second)
        assertEquals("确认注销", second.findViewById<TextView>(R.id.tv_title).text.toString())
        second.click(R.id.tv_sure)
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        idleFor(2900)
        assertTrue(SpUtils.getBoolean("is_login"))
        idleFor(200)
        assertFalse(SpUtils.getBoolean("is_login") || SpUtils.getBoolean("push") || PrivacySettings.isAgreed())
        assertEquals("", SpUtils.getString("login_token") + SpUtils.getString("login_phone"))
        // The default of -1 shows that the permission entry was written as 0, not removed.
        assertEquals(0L, SpUtils.getInstance().getLong("permission", -1))
        assertNull(CookieManager.getInstance().getCookie("http://127.0.0.1:18080/"))
    }

    @Test
    fun revokeConsentClearsDataSoTheNextActionAsksAgain() {
        PrivacySettings.setAgreed(true)
        LoginHelper().save("13812345678", "t")
        val a = settings()
        a.click(R.id.rl_delete_user)
        val d = ShadowDialog.getLatestDialog()
        assertEquals(3, d.findViewById<TextView>(R.id.tv_content).text.split("桃椅相机").size - 1)
        d.click(R.id.tv_sure)
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        idleFor(3000)
        assertFalse(PrivacySettings.isAgreed() || SpUtils.getBoolean("is_login"))
        a.click(R.id.rl_about)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_privacy_agree))
        assertNull(shadowOf(a).nextStartedActivity)
    }
}
