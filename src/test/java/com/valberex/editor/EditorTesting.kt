/*
 * Sets up the shared Robolectric fixtures for the editor tests. EditorTest records consent before
 * each test, registers an in-memory provider under the MediaStore authority and stops Koin after
 * each test. Rows added with addRow and rows the app inserts both land in media.rows, and
 * savedPath reads the last of them. Free helpers write solid-colour PNGs to the cache, read back a
 * pixel, build a server success body, and run the main looper so that background work and the 500
 * ms click guard can complete.
 */
package com.valberex.editor

import android.app.Activity
import android.content.*
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore.AUTHORITY
import android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
import android.provider.MediaStore.MediaColumns.DATA
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import core.config.privacy.PrivacySettings
import core.util.helper.Base64Utils
import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Before
import org.koin.core.context.stopKoin
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/** MediaStore's images, listed in insertion (id) order. */
class FakeMediaProvider : ContentProvider() {
    /**
     * Each insert appends a copy, and a row's id is its 1-based position, so the third insert gets
     * id 3.
     */
    val rows = mutableListOf<ContentValues>()
    override fun onCreate() = true
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // The row is copied, so later changes to the caller's ContentValues do not change the
        // stored row.
        rows.add(ContentValues(values))
        return ContentUris.withAppendedId(uri, rows.size.toLong())
    }
    /**
     * Returns every stored row with only _id and DATA, ids 1 to n in insertion order. The
     * projection, selection and sort arguments are never read.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf("_id", DATA)).apply { rows.forEachIndexed { i, v -> addRow(arrayOf(i + 1, v.getAsString(DATA))) } }
    override fun getType(uri: Uri): String? = null
    /**
     * Update and delete change nothing and report zero rows affected.
     */
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
}

/** Consent given and MediaStore faked; Koin stopped after each test, as the app starts it again. */
abstract class EditorTest {
    /**
     * Assigned in setUpEditor; since it is lateinit, reading it before that throws.
     */
    lateinit var media: FakeMediaProvider

    @Before
    fun setUpEditor() {
        PrivacySettings.setAgreed(true)
        // Registered under the MediaStore authority, so resolver calls on media URIs during the
        // test reach this instance.
        media = Robolectric.setupContentProvider(FakeMediaProvider::class.java, AUTHORITY)
    }

    @After
    fun tearDownEditor() = stopKoin()

    /** A MediaStore row, inserted through the content resolver. */
    fun addRow(path: String) = RuntimeEnvironment.getApplication().contentResolver
        .insert(EXTERNAL_CONTENT_URI, ContentValues().apply { put(DATA, path) })

    /**
     * The DATA path of the most recently inserted row; throws if nothing has been inserted.
     */
    fun savedPath(): String = media.rows.last().getAsString(DATA)
}

/**
 * Fills a w×h ARGB bitmap with one colour and encodes it as PNG, so every pixel equals color.
 */
fun pngBytes(color: Int, w: Int = 8, h: Int = 8): ByteArray = ByteArrayOutputStream().also {
    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }.compress(Bitmap.CompressFormat.PNG, 100, it)
}.toByteArray()

/**
 * Overwrites any earlier file of the same name in the app cache and returns its path.
 */
fun photo(name: String, color: Int, w: Int = 8, h: Int = 8): String =
    File(RuntimeEnvironment.getApplication().cacheDir, name).apply { writeBytes(pngBytes(color, w, h)) }.path

/**
 * Works because every picture these tests write is one solid colour; decodeFile gives null for an
 * unreadable file, which then fails with an exception.
 */
fun pixel(path: String) = BitmapFactory.decodeFile(path).getPixel(0, 0)

/** Equal within JPEG's rounding. */
fun near(a: Int, b: Int) = listOf(16, 8, 0).all { Math.abs((a shr it and 255) - (b shr it and 255)) < 8 }

/**
 * Mirrors the server's success envelope: code 200, with data.image holding the Base64 PNG of a
 * solid colour.
 */
fun effectResponse(color: Int) =
    MockResponse().setBody("""{"code":200,"message":"ok","data":{"image":"${Base64Utils.encode(pngBytes(color))}"}}""")

/**
 * Advances the main looper's clock by the given seconds, running due tasks; with 0 it runs only
 * tasks already due.
 */
fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

/** Clicks past the click helpers' 500 ms guard. */
fun click(a: Activity, id: Int) = idle(1).also { a.findViewById<View>(id).performClick() }

/** Clicks, then lets 600 ms pass, so that the next click clears the 500 ms guard. */
fun click(view: View) {
    view.performClick()
    // 600 ms is more than the 500 ms guard, so the next click is accepted.
    shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS)
}

/**
 * Polls up to 1000 times, sleeping 10 ms between polls, which gives background threads about 10 s
 * of real time before AssertionError.
 */
fun waitUntil(done: () -> Boolean) {
    repeat(1000) {
        // The looper is run before each check, so callbacks that background work posted to the
        // main thread have taken effect.
        idle()
        if (done()) return
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

fun gridCell(rv: RecyclerView, i: Int): View {
    // Measured and laid out by hand at 1080×1080 so the RecyclerView creates view holders without
    // a window.
    val spec = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY)
    rv.measure(spec, spec)
    rv.layout(0, 0, 1080, 1080)
    // The holder is null, and !! throws, for a position outside the laid-out 1080 px area.
    return rv.findViewHolderForAdapterPosition(i)!!.itemView
}
