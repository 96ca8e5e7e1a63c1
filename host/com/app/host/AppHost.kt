/*
 * Drives the app under Robolectric from launch through its home tabs and saves a PNG of each
 * screen it reaches. start keeps an ApiServer running for the whole walk and stops it even when
 * launch throws. launch builds the splash screen from the launcher intent, agrees to a pending
 * dialog, and lets the main looper run for three seconds. It then builds whichever activity the
 * splash started and clicks three tabs in turn, and snap draws each screen into out.
 */
package com.app.host

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.test.core.app.ApplicationProvider
import com.app.ui.splash.SplashActivity
import com.lf.camera.peachair.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.ApiServer
import java.io.File
import java.time.Duration

/**
 * Starts the app in its host, as a phone would: the launcher intent opens SplashActivity through
 * MainApplication, with the API server stand-in answering on the configured address. What each screen
 * shows is written to target/screens/ as PNG files.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    /**
     * Taken from the screens.dir system property, falling back to target/screens; the directory is
     * created when the test instance is made.
     */
    private val out = File(System.getProperty("screens.dir", "target/screens")).apply { mkdirs() }

    @Test
    fun start() {
        val server = ApiServer().start()
        try {
            launch()
        } finally {
            server.stop()
        }
    }

    private fun launch() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
            ?: Intent(app, SplashActivity::class.java)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        snap(splash.window.decorView, "1-splash")
        // Only the most recent dialog is looked at; when none was shown, the consent step is
        // skipped.
        ShadowDialog.getLatestDialog()?.let { dialog ->
            // First run: the privacy dialog asks for consent; the host agrees as a user would.
            snap(dialog.window!!.decorView, "2-privacy-dialog")
            dialog.findViewById<View>(R.id.tv_privacy_agree)?.performClick()
        }
        // Advances the paused main looper's clock by three seconds, so delayed splash work can
        // start the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // If the splash started nothing, no home screen is captured and the walk ends here.
        val next = shadowOf(splash).nextStartedActivity ?: return
        val home = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next)
            .setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        snap(home.window.decorView, "3-home")
        listOf(R.id.ll_two to "4-discover", R.id.ll_three to "5-wardrobe", R.id.ll_four to "6-notebook").forEach { (tab, name) ->
            home.findViewById<View>(tab).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            snap(home.window.decorView, name)
        }
        println("Screens written to ${out.absolutePath}")
    }

    private fun snap(view: View, name: String) {
        val width = view.width.takeIf { it > 0 } ?: 1080
        val height = view.height.takeIf { it > 0 } ?: 1920
        // Only a view with zero width is measured: exact width, height at most the fallback, then
        // laid out at its measured height.
        if (view.width == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST))
            view.layout(0, 0, width, view.measuredHeight)
        }
        // Uses the height after layout, at least 1, so a measured view gets its real height rather
        // than the 1920 fallback.
        val bitmap = Bitmap.createBitmap(width, view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
