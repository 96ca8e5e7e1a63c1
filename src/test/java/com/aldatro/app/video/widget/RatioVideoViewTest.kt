package com.aldatro.app.video.widget

import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.FrameLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowMediaMetadataRetriever

@RunWith(RobolectricTestRunner::class)
class RatioVideoViewTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun fitsTheRotatedVideoInsideItsSizeKeepingTheRatio() {
        for ((path, rotation) in listOf("/sdcard/clip.mp4" to "-90", "/sdcard/wide.mp4" to "0"))
            for ((key, value) in listOf(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH to "1920",
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT to "1080", MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION to rotation))
                ShadowMediaMetadataRetriever.addMetadata(path, key, value)
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val video = RatioVideoView(parent.context)
        video.setVideoPath("/sdcard/clip.mp4")
        parent.addView(video, FrameLayout.LayoutParams(-1, -1))
        val spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY)
        // The fit is a layout request made during layout, which the view root answers with a second pass.
        val layOut = { repeat(2) {
            parent.requestLayout()
            parent.measure(spec, spec)
            parent.layout(0, 0, 400, 400)
        } }
        layOut()
        // Turned by -90 degrees the video stands 1080x1920, so 400x400 holds it at 225x400.
        assertEquals(225 to 400, video.width to video.height)
        // A second video, set after layout, is fitted into the first size again.
        video.setVideoPath("/sdcard/wide.mp4")
        layOut()
        assertEquals(400 to 225, video.width to video.height)
    }
}
