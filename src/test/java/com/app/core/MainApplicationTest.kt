/*
 * Checks what MainApplication's start-up does under Robolectric, with and without stored consent.
 * It runs the application's onCreate a second time after stopping Koin and changing the manifest
 * channel. Logs, prefs and the activity tracker show which start-up branch ran.
 */
package com.app.core

import android.app.Activity
import android.os.Bundle
import app.feedback.CameraUseCase
import common.util.helper.ActivityTracker
import common.util.helper.ChannelUtils
import core.config.privacy.PrivacySettings
import core.utils.common.SpUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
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
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainApplicationTest {
    /**
     * Robolectric's application for this module is MainApplication; the cast throws otherwise.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MainApplication

    @After
    fun tearDown() {
        // onCreate starts Koin again for each test, so Koin must be stopped first.
        stopKoin()
    }

    @Test
    fun startStoresChannelAndStartsAnalyticsOnlyWithConsent() {
        // First launch (no consent): main-process branch, Koin wired, channel stored, no analytics.
        assertTrue(File(app.filesDir, "mmkv").isDirectory)
        // Shows that Koin's modules are loaded, because a use case can be resolved.
        assertNotNull(GlobalContext.get().get<CameraUseCase>())
        // The channel is stored under its prefs key even before consent.
        assertEquals(ChannelUtils.getChannel(app), SpUtils.getString("cpt_chl"))
        // No analytics start-up log is written while consent is missing.
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").isEmpty())
        val before = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Without consent the tracker does not take the new activity as current.
        assertNotSame(before, ActivityTracker.getInstance().current)

        // Next launch with consent stored and a channel in the manifest's meta-data.
        PrivacySettings.setAgreed(true)
        // Puts a CHANNEL entry in the app's manifest meta-data, which the second start-up reads.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
            .metaData = Bundle().apply { putString("CHANNEL", "store_x") }
        // Koin is still running from the first start-up; calling onCreate again would try to start
        // it twice.
        stopKoin()
        app.onCreate()
        assertEquals("store_x", SpUtils.getString("cpt_chl"))
        // Now the analytics start-up logs the channel read from the meta-data.
        assertTrue(ShadowLog.getLogsForTag("UMConfigure").any { it.msg == "init store_x" })
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        // With consent the tracker follows the resumed activity, and clears it again when the
        // activity is destroyed.
        assertSame(controller.get(), ActivityTracker.getInstance().current)
        controller.pause().stop().destroy()
        assertNull(ActivityTracker.getInstance().current)
    }
}
