/*
 * Robolectric tests that start SplashActivity from the manifest's launcher intent and follow it
 * through the consent dialog, the key download, the storing of protocol URLs and the timed
 * hand-off to HomeActivity. serve() installs a MockWebServer dispatcher on loopback port 18080.
 * launch() drives the activity to resumed. idle() advances the paused main looper so the 3 s delay
 * can be measured to the millisecond. setChannel() rewrites the CHANNEL meta-data. Each test sets
 * up the server and channel before launch(). tearDown shuts the server and stops Koin, so the next
 * test's application can start Koin again.
 */
package com.app.ui.splash

import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import com.app.core.MainApplication
import com.client.main.HomeActivity
import com.lf.camera.peachair.R
import com.lornerix.app.ui.CookbookFragment
import com.valberex.editor.waitUntil
import common.util.helper.ActivityTracker
import core.config.privacy.PrivacySettings
import core.utils.common.SpUtils
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.InetAddress
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    /**
     * A getter rather than a stored value, because Robolectric creates a fresh application for
     * every test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance per test method, so each test gets its own server, and tearDown
     * shuts down only that one.
     */
    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
        // MainApplication starts a global Koin context; without stopKoin the next test's startKoin
        // would find one already running.
        stopKoin()
    }

    /**
     * With keys false, the keys path falls through to a 404. A null list makes the protocol list
     * path 404 as well.
     */
    private fun serve(keys: Boolean = true, list: MockResponse? = null) {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = when {
                // The match is on the whole path including the query, so any other query string
                // gets a 404. The body's appkey/ak/sk values are the k1/a1/s1 that the consent
                // test later reads back from SpUtils.
                keys && request.path == "/api/keys?appId=YOUR_APP_ID" -> MockResponse().setBody(
                    """{"code":200,"message":"ok","data":{"appkey":"k1","ak":"a1","sk":"s1"}}""")
                // The same MockResponse object is returned for every request to this path.
                request.path == "/api/protocol/list" && list != null -> list
                else -> MockResponse().setResponseCode(404)
            }
        }
        // The port is fixed, so only one such server can be up at a time in a JVM.
        server.start(InetAddress.getByName("127.0.0.1"), 18080)
    }

    private fun launch(): SplashActivity {
        // Resolves the launcher entry from the merged manifest; the !! fails the test if the
        // package has none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, intent.component!!.className)
        // Not made visible: drawing would run the animation's frames and move the clock past the 3 s.
        return Robolectric.buildActivity(SplashActivity::class.java, intent).create().start().postCreate(null).resume().get()
    }

    /**
     * idleFor runs every task posted within the window and moves the looper clock forward by
     * exactly that much; 2900 ms followed by 100 ms brackets the 3000 ms hand-off.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun setChannel(channel: String) {
        // Replaces the whole meta-data bundle, so CHANNEL is the only key left in it.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
            .metaData = Bundle().apply { putString("CHANNEL", channel) }
    }

    @Test
    fun launchWithConsentOpensHomeAfterThreeSeconds() {
        assertNotNull(GlobalContext.getOrNull()) // MainApplication took the main-process branch
        PrivacySettings.setAgreed(true)
        val splash = launch()
        assertNull(ShadowDialog.getLatestDialog())
        // Consent is already stored, so no dialog appears and only the timer runs; at 2900 ms
        // nothing has started yet.
        idle(2900)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        idle(100)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        // setup() plus idle(0) runs the posted fragment transaction before the container is
        // checked for CookbookFragment.
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        idle(0)
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fragment_view) is CookbookFragment)
    }

    @Test
    fun firstLaunchAgreeStoresConsentKeysAndOpensHome() {
        // No consent is stored here, so launching shows the privacy dialog, and agreeing triggers
        // the keys request that serve() answers.
        serve()
        val splash = launch()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // While the dialog is up, back is consumed (onKeyDown returns true) and does not finish
        // the splash.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(splash.isFinishing)
        dialog.findViewById<android.view.View>(R.id.tv_privacy_agree).performClick()
        assertTrue(PrivacySettings.isAgreed())
        // The keys are stored off the main thread, so the test polls until the last one, sk, is
        // non-empty.
        waitUntil { SpUtils.getString("sk").isNotEmpty() }
        assertEquals(listOf("k1", "a1", "s1"), listOf("appkey", "ak", "sk").map { SpUtils.getString(it) })
        idle(3000)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        // Analytics started through MainApplication.getInstance(), so the tracker follows activities.
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        assertSame(home, ActivityTracker.getInstance().current)
        assertSame(app, MainApplication.getInstance())
    }

    @Test
    fun firstLaunchDisagreeFinishes() {
        // No server is started; the disagree path is expected to finish the activity, store no
        // consent and start nothing, even after the 3 s.
        val splash = launch()
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tv_privacy_disagree).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(PrivacySettings.isAgreed())
        idle(3000)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    @Test
    fun baiduChannelStoresFixedUrlsWithoutAsking() {
        // Keys and list both answer 404 here, so a requestCount of 0 shows that this channel
        // stores its fixed URLs without calling the server at all.
        serve(keys = false)
        setChannel("baidu_store")
        launch()
        assertTrue(SpUtils.getString("privacy_agreement").endsWith("c55e20bd7edd4ae6b60df6ecd2096bcb.html"))
        assertTrue(SpUtils.getString("detailed_list_agreement").startsWith("https://h5.examplecorp.example/"))
        assertEquals(0, server.requestCount)
    }

    @Test
    fun otherChannelStoresTheApiListOfTypes1278() {
        // Types 1, 2, 7 and 8 are stored under privacy, user, sdk_list and detailed_list
        // respectively, and type 3 is not stored; the assertion below expects exactly p/1, p/2,
        // p/7, p/8.
        serve(keys = false, list = MockResponse().setBody("""{"code":200,"message":"ok","data":[
            {"protocolType":1,"protocolUrl":"http://p/1"},{"protocolType":2,"protocolUrl":"http://p/2"},
            {"protocolType":3,"protocolUrl":"http://p/3"},{"protocolType":7,"protocolUrl":"http://p/7"},
            {"protocolType":8,"protocolUrl":"http://p/8"}]}"""))
        setChannel("huawei")
        launch()
        // detailed_list_agreement is the type 8 entry, the last one in the response, so the test
        // waits for it.
        waitUntil { SpUtils.getString("detailed_list_agreement").isNotEmpty() }
        assertEquals(listOf("http://p/1", "http://p/2", "http://p/7", "http://p/8"),
            listOf("privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement")
                .map { SpUtils.getString(it) })
    }

    @Test
    fun failedListCallKeepsStoredUrls() {
        // The value is stored before launch, so a failed list call has something it should leave
        // in place.
        SpUtils.put("privacy_agreement", "http://kept")
        serve(keys = false, list = MockResponse().setResponseCode(500))
        setChannel("huawei")
        launch()
        // takeRequest blocks for up to 5 s until the list call reaches the server. The 300 ms
        // sleep then gives the 500 response time to be handled before the stored URL is checked.
        assertNotNull(server.takeRequest(5, TimeUnit.SECONDS))
        Thread.sleep(300)
        assertEquals("http://kept", SpUtils.getString("privacy_agreement"))
    }
}
