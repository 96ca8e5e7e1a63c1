/*
 * Drives HomeActivity under Robolectric to check four things: its four bottom tabs, the tab colors
 * and icons, the back-press exit guard, and the Discover tab's tool entries. Each test reaches the
 * activity through `home`. It then advances the paused main looper with `idle`, so that posted
 * work and fragment transactions run. Finally it inspects views, fragments, toasts, dialogs and
 * started intents through Robolectric shadows. Koin is stopped after every test, so each test
 * begins without a global Koin context left over from the last one.
 */
package com.client.main

import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.camera.app.picture.WardrobeFragment
import com.camera.app.ui.ChoosePictureTTBaseActivity
import com.camera.app.ui.ImageGalleryActivity
import com.client.main.discover.DiscoverFragment
import com.lf.camera.peachair.R
import com.lornerix.app.ui.CookbookFragment
import com.mitetro.qqoaisc.imagepicker.NotebookAdapter
import com.mitetro.qqoaisc.imagepicker.NotebookFragment
import com.valberex.editor.ui.gallery.PhotoSelectActivity
import core.config.privacy.PrivacySettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    /**
     * setup() creates, starts, resumes and shows the activity on first access. JUnit builds a new
     * test-class instance per test, so each test gets its own HomeActivity.
     */
    private val home by lazy { Robolectric.buildActivity(HomeActivity::class.java).setup().get() }

    @After
    fun tearDown() {
        // Clears the global Koin context, so the next test's application start does not find one
        // already running.
        stopKoin()
    }

    /**
     * With the paused looper, idleFor moves the clock forward by ms and runs everything due by
     * then. With the default 0 it only runs work already due, such as a tab switch's committed
     * transaction.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Clicks a bottom tab container, flushes the looper so the switch commits, then returns the
     * one visible fragment. single throws on zero or several visible fragments, so every call also
     * checks that the previous tab was hidden.
     */
    private fun tab(ll: Int): Fragment {
        home.findViewById<android.view.View>(ll).performClick()
        idle()
        return home.supportFragmentManager.fragments.single { it.isVisible }
    }

    /**
     * Gives the resource id the view's current drawable was created from, so on and off icons are
     * compared by id rather than by pixels.
     */
    private fun icon(id: Int) = shadowOf(home.findViewById<ImageView>(id).drawable).createdFromResId

    @Test
    fun tabsAddOnFirstVisitAndShowAgainLater() {
        // Lets the initial tab commit, so the container already holds the cookbook fragment.
        idle()
        val cookbook = home.supportFragmentManager.findFragmentById(R.id.fragment_view)
        assertTrue(cookbook is CookbookFragment)
        assertTrue(tab(R.id.ll_two) is DiscoverFragment)
        assertEquals(home.getColor(R.color.black), home.findViewById<TextView>(R.id.tv_two).currentTextColor)
        assertEquals(home.getColor(R.color.lightGray), home.findViewById<TextView>(R.id.tv_one).currentTextColor)
        assertEquals(R.mipmap.wardrobe_on, icon(R.id.iv_two))
        assertEquals(R.mipmap.cookbook_off, icon(R.id.iv_one))
        assertTrue(tab(R.id.ll_three) is WardrobeFragment)
        assertTrue(tab(R.id.ll_four) is NotebookFragment)
        assertEquals(R.mipmap.mine_on, icon(R.id.iv_four))
        // Going back to the first tab must show the very same instance. Tabs are added once and
        // afterwards only hidden or shown.
        assertSame(cookbook, tab(R.id.ll_one))
        // Four visits to distinct tabs plus one return still leave four fragments in the
        // container, so a second visit never adds another.
        assertEquals(4, home.supportFragmentManager.fragments.count { it.id == R.id.fragment_view })
        // Exactly two events are logged under this tag, in this order: one for the fourth tab,
        // then one for the return to the first. Switching to the second and third tabs logs none.
        assertEquals(listOf("onEvent mine", "onEvent home"), ShadowLog.getLogsForTag("MobclickAgent").map { it.msg })
    }

    @Test
    fun aTabAddedHiddenLoadsWhenShown() {
        // The initial tab settles first; the transactions below run at once through commitNow.
        idle()
        val notebook = NotebookFragment()
        home.supportFragmentManager.beginTransaction().add(R.id.fragment_view, notebook).hide(notebook).commitNow()
        val list = notebook.requireView().findViewById<RecyclerView>(R.id.recycler_notebook)
        // While the fragment is added hidden, its list gets no adapter, so loading waits until it
        // is shown.
        assertNull(list.adapter)
        home.supportFragmentManager.beginTransaction().show(notebook).commitNow()
        // Showing the hidden fragment is enough to attach the NotebookAdapter.
        assertTrue(list.adapter is NotebookAdapter)
    }

    @Test
    @Config(instrumentedPackages = ["com.client.main"]) // so System.currentTimeMillis follows Robolectric's clock
    fun backTwiceWithinTwoSecondsFinishes() {
        // Moves the clock 5000 ms past its start, so the first press cannot fall within two
        // seconds of a zero last-press time.
        idle(5000)
        home.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(home.isFinishing)
        // 2500 ms after the first press is outside the two-second window, so this press only
        // starts a new window.
        idle(2500)
        home.onBackPressed()
        assertFalse(home.isFinishing)
        // 1500 ms after the second press is inside the window, so the third press finishes the
        // activity.
        idle(1500)
        home.onBackPressed()
        assertTrue(home.isFinishing)
    }

    @Test
    fun discoverEntriesOpenTheirToolsBehindConsent() {
        tab(R.id.ll_two)
        home.findViewById<android.view.View>(R.id.rl_cartoon).performClick()
        // Before consent, a tap starts nothing and shows the privacy dialog instead.
        assertNull(shadowOf(home).peekNextStartedActivity())
        // Agreeing both stores consent and carries out the pending cartoon launch. That is why the
        // loop below does not click rl_cartoon again.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.tv_privacy_agree).performClick()
        assertTrue(PrivacySettings.isAgreed())
        // Each entry pairs a clickable view with the activity it must start and the expected
        // "type" extra. -1 is also the getIntExtra default below, so the puzzle entry passes with
        // -1 or with no type at all.
        val entries = listOf(
            R.id.rl_cartoon to (PhotoSelectActivity::class.java to 1),
            R.id.rl_age to (PhotoSelectActivity::class.java to 4),
            R.id.rl_filter to (PhotoSelectActivity::class.java to 10),
            R.id.rl_crop to (ImageGalleryActivity::class.java to 11),
            R.id.rl_grid to (ImageGalleryActivity::class.java to 12),
            R.id.rl_compose to (ImageGalleryActivity::class.java to 5),
            R.id.rl_puzzle to (ChoosePictureTTBaseActivity::class.java to -1))
        for ((id, target) in entries) {
            if (id != R.id.rl_cartoon) home.findViewById<android.view.View>(id).performClick()
            // nextStartedActivity removes the head of the queue, so each pass checks exactly the
            // launch its own click caused.
            val started = shadowOf(home).nextStartedActivity
            assertEquals(target.first.name, started.component!!.className)
            assertEquals(target.second, started.getIntExtra("type", -1))
        }
    }
}
