/*
 * Checks, under Robolectric, the consent dialog, the permission tip and settings dialogs, the
 * screen that handles a settings return, and the web page activity. Each test counts how often the
 * guarded block runs through runs, and reads dialogs through ShadowDialog.getLatestDialog().
 */
package app.common.util

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.client.main.HomeActivity
import com.lf.camera.peachair.R
import core.config.privacy.PrivacySettings
import core.helper.common.DialogUtils as ConsentUtils
import core.utils.common.SpUtils
import core.web.agreement.page.WebPageActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import util.dialog.core.DialogUtils as PermissionUtils
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GatesTest {
    /**
     * Lazy, so only tests that use it build and set up a plain activity.
     */
    private val activity: Activity by lazy { Robolectric.buildActivity(Activity::class.java).setup().get() }
    /**
     * JUnit makes a new instance for each test, so the count starts at zero every time.
     */
    private var runs = 0

    /**
     * Koin's global context outlives a test. Stopping it lets the next test's application start
     * Koin again.
     */
    @After
    fun tearDown() = stopKoin()

    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /**
     * Only reaches a view in whichever dialog was shown last.
     */
    private fun click(id: Int) = dialog().findViewById<TextView>(id).performClick()

    @Test
    fun gatedActionRunsAtOnceWithConsentAndAfterAgreeingWithout() {
        PrivacySettings.setAgreed(true)
        ConsentUtils.checkAgreement(activity) { runs++ }
        assertEquals(1, runs)
        // Nothing has been shown yet in this test, so null shows that no dialog was opened.
        assertNull(ShadowDialog.getLatestDialog())

        PrivacySettings.setAgreed(false)
        ConsentUtils.checkAgreement(activity) { runs++ }
        assertEquals(1, runs)
        assertTrue(dialog().isShowing)
        click(R.id.tv_privacy_agree)
        assertEquals(2, runs)
        assertTrue(PrivacySettings.isAgreed())
        assertFalse(dialog().isShowing)
    }

    @Test
    fun privacyDialogLinksOpenStoredAgreementsAndDisagreeRunsNothing() {
        SpUtils.put("user_agreement", "https://example.com/user")
        SpUtils.put("privacy_agreement", "https://example.com/privacy")
        ConsentUtils.checkAgreement(activity) { runs++ }
        val text = dialog().findViewById<TextView>(R.id.tv_privacy_content).text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        // Any view will do as the click argument; nextStartedActivity removes each started intent
        // from the queue as it reads it.
        val opened = links.map { it.onClick(activity.window.decorView); shadowOf(activity).nextStartedActivity }
        assertEquals(listOf("https://example.com/user", "https://example.com/privacy"), opened.map { it.getStringExtra("url") })
        assertEquals(listOf("用户协议", "隐私政策"), opened.map { it.getStringExtra("title") })
        click(R.id.tv_privacy_disagree)
        assertEquals(0, runs)
        assertFalse(PrivacySettings.isAgreed())
    }

    /**
     * Asks for the storage permissions with type 2 and counts every run of the block.
     */
    private fun requestStorage() = PermissionUtils.checkPermission(activity, PermissionUtils.storagePermissions(), 2) { runs++ }

    @Test
    fun missingPermissionShowsTipWhoseButtonOpensSettingsAndRunsOnceGranted() {
        requestStorage()
        assertEquals(0, runs)
        click(R.id.bt_setting)
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.action)
        assertEquals("package:" + activity.packageName, started.intent.dataString)
        assertEquals(PermissionUtils.permissionRequestCode(), started.requestCode)

        // Both storage permissions are granted before the return is handled.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        PermissionUtils.onPermissionResult { runs++ }
        assertEquals(1, runs)
        requestStorage()
        assertEquals(2, runs)
    }

    @Test
    fun stillMissingOnReturnShowsSettingsDialog() {
        requestStorage()
        PermissionUtils.onPermissionResult { runs++ }
        assertEquals(0, runs)
        assertTrue(dialog().findViewById<TextView>(R.id.permission_tip_wm_title).text.contains("存储"))
        click(R.id.bt_cancle)
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertFalse(dialog().isShowing)

        requestStorage()
        PermissionUtils.onPermissionResult { runs++ }
        click(R.id.bt_quit)
        assertFalse(dialog().isShowing)
        assertEquals(0, runs)
    }

    @Test
    fun settingsReturnIsHandledOnlyByTheScreenWhoseHelperAsked() {
        PrivacySettings.setAgreed(true)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Waits 600 ms after each tap, past the 500 ms click debounce, so the next tap is not
        // swallowed.
        val tap = { id: Int -> home.findViewById<View>(id).performClick(); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)) }
        tap(R.id.ll_three)
        tap(R.id.ll_one)
        // The cookbook asks for the camera; the wardrobe, visited once, leaves that return alone.
        tap(R.id.im_carme_bbfx)
        click(R.id.bt_setting)
        val settings = shadowOf(home).nextStartedActivityForResult
        // Clears the queue so that only activities started after the return are counted.
        shadowOf(home).clearNextStartedActivities()
        shadowOf(home.application).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        // Runs the work posted on the main thread by the result handling before the final check.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(home).nextStartedActivity)
    }

    @Test
    fun webPageShowsItsTitleLoadsTheUrlAndGoesBack() {
        val intent = Intent(activity, WebPageActivity::class.java).putExtra("url", "https://example.com/sdk").putExtra("title", "第三方SDK列表")
        val page = Robolectric.buildActivity(WebPageActivity::class.java, intent).setup().get()
        assertEquals("第三方SDK列表", page.findViewById<TextView>(R.id.tv_web_title).text)
        assertEquals("https://example.com/sdk", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        page.findViewById<TextView>(R.id.iv_web_back).performClick()
        assertTrue(page.isFinishing)
    }
}
