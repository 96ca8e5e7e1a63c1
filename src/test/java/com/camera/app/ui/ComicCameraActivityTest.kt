/*
 * Robolectric tests for ComicCameraActivity's consent gate, its launch counter and how it is
 * closed by a picker opened from it. launch() builds the activity to resumed and then calls
 * EditorTest's idle() so the camera binding completes. flashIcon() and capture() read the state
 * back from the icon's resource id and from the ImageCapture bound to the camera provider. Consent
 * is switched off before the first tap, so the flash change waits for the privacy dialog's agree
 * button.
 */
package com.camera.app.ui

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import androidx.camera.core.ImageCapture
import androidx.camera.lifecycle.ProcessCameraProvider
import com.lf.camera.peachair.R
import com.valberex.editor.*
import com.valberex.editor.ui.gallery.PhotoSelectActivity
import common.util.core.AppSettings
import core.config.privacy.PrivacySettings
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ComicCameraActivityTest : EditorTest() {
    private fun launch() = Robolectric.buildActivity(ComicCameraActivity::class.java).setup().get().also { idle() }

    private fun flashIcon(camera: ComicCameraActivity) =
        shadowOf(camera.findViewById<ImageView>(R.id.iv_light).drawable).createdFromResId

    private fun capture(camera: ComicCameraActivity) =
        ProcessCameraProvider.getInstance(camera).get().boundUseCases.filterIsInstance<ImageCapture>().single()

    @Test
    fun flashAndSwitchPassTheConsentGateAndTheCounterStopsAtTen() {
        PrivacySettings.setAgreed(false)
        // The counter is preset to 9: one launch takes it to 10, and a later launch must leave it
        // at 10.
        AppSettings.getInstance().put("comera_dialog_count", 9)
        val camera = launch()
        assertEquals(10, AppSettings.getInstance().get("comera_dialog_count", 0))
        assertEquals(R.mipmap.flash_off, flashIcon(camera))

        camera.findViewById<View>(R.id.iv_light).performClick()
        // Without consent the tap leaves flash off and only brings up the privacy dialog.
        assertEquals(R.mipmap.flash_off, flashIcon(camera))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_privacy_agree).performClick()
        assertTrue(PrivacySettings.isAgreed())
        // Agreeing carries out the tap that was held back: the icon changes and the bound
        // ImageCapture gets FLASH_MODE_ON.
        assertEquals(R.mipmap.flash_on, flashIcon(camera))
        assertEquals(ImageCapture.FLASH_MODE_ON, capture(camera).flashMode)

        val before = capture(camera)
        click(camera, R.id.tv_switch_camera)
        idle()
        // Switching cameras binds a new ImageCapture, and the flash mode carries over to it.
        assertNotSame(before, capture(camera))
        assertEquals(ImageCapture.FLASH_MODE_ON, capture(camera).flashMode)
        launch()
        assertEquals(10, AppSettings.getInstance().get("comera_dialog_count", 0))
    }

    @Test
    fun pickerOpenedFromTheCameraClosesIt() {
        addRow(photo("a.jpg", Color.RED))
        val camera = launch()
        val picker = Robolectric.buildActivity(PhotoSelectActivity::class.java,
            Intent().putExtra("type", 2).putExtra("isCameraToGallery", true)).setup().get()
        gridCell(picker.findViewById(R.id.rv), 1).findViewById<View>(R.id.iv_select).performClick()
        assertFalse(camera.isFinishing)
        click(picker, R.id.tv_sure)
        assertTrue(camera.isFinishing)
    }
}
