/*
 * Checks two things with Robolectric. First, that the SpUtils classes in several packages read and
 * write one shared preferences store with the same defaults. Second, that ClickUtils drops a click
 * that comes within 500 ms of the last accepted one, measured on the main looper's clock. Koin is
 * stopped after each test because the application starts it again.
 */
package core.util.common

import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SharedUtilsTest {

    // Each test's MainApplication starts Koin again.
    @After
    fun tearDown() = stopKoin()

    @Test
    fun everySpUtilsSharesOneFileWithDefaults() {
        // Before any write, a missing boolean reads false and a missing string reads "".
        assertFalse(core.util.kit.SpUtils.getBoolean("isFirst3"))
        assertEquals("", SpUtils.getString("login_phone"))

        // The camera writes the wardrobe's flag, the login page the phone that settings shows.
        lib.util.helper.SpUtils.put("isFirst3", true)
        common.util.helper.SpUtils.putString("login_phone", "13800000000")
        // Values written through two helpers are read back through three others, proving that they
        // share one store.
        assertTrue(core.util.kit.SpUtils.getBoolean("isFirst3"))
        assertTrue(lib.core.utils.SpUtils.getInstance().getBoolean("isFirst3", false))
        assertEquals("13800000000", core.utils.common.SpUtils.getString("login_phone"))

        // Logging out in settings clears it for everyone.
        SpUtils.put("login_phone", "")
        // Writing "" through SpUtils is seen as "" by the other helper.
        assertEquals("", core.utils.common.SpUtils.getString("login_phone"))
    }

    @Test
    fun aSecondClickWithin500msIsDropped() {
        val view = View(ApplicationProvider.getApplicationContext())
        var clicks = 0
        // The listener counts only the clicks that pass the ClickUtils guard.
        lib.utils.common.ClickUtils.setOnClick(view, object : lib.utils.common.ClickUtils.ClickListener() {
            override fun onClick() {
                clicks++
            }
        })
        val looper = shadowOf(Looper.getMainLooper())

        view.performClick()
        view.performClick()
        // An immediate second click is dropped.
        assertEquals(1, clicks)
        looper.idleFor(Duration.ofMillis(499))
        view.performClick()
        // At 499 ms the click is still inside the guard.
        assertEquals(1, clicks)
        looper.idleFor(Duration.ofMillis(1))
        view.performClick()
        // One more millisecond makes 500 ms in total, and the click is accepted.
        assertEquals(2, clicks)
    }
}
