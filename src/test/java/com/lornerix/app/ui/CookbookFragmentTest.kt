/*
 * Exercises the cookbook tab of HomeActivity. It covers adding, editing and deleting recipes
 * through dialogs, the switch between the empty-state layout and the list, and the header's link,
 * report, settings and camera-gated feature buttons. Tests that need rows save them to RecipeStore
 * before `launch`, so they are present when the tab first loads. Clicks go through EditorTest's
 * shared `click` helper. Results are checked in three places: the store, the bound list rows, and
 * the intents queued on the activity's shadow.
 */
package com.lornerix.app.ui

import android.Manifest
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.app.ui.activity.FeedbackActivity
import com.app.ui.settings.SettingsActivity
import com.client.main.HomeActivity
import com.lf.camera.peachair.R
import com.valberex.editor.EditorTest
import com.valberex.editor.click
import com.valberex.editor.ui.gallery.PhotoSelectActivity
import core.web.agreement.page.WebPageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shared.kitchen.core.recipe.Recipe
import shared.kitchen.core.recipe.RecipeStore
import shared.util.core.TimeUtils
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CookbookFragmentTest : EditorTest() {
    /**
     * Set only by launch; any helper used before it throws UninitializedPropertyAccessException.
     */
    private lateinit var home: HomeActivity

    private fun launch() {
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
    }

    /**
     * 600 ms lets the first tab commit, along with any short delayed posts, before assertions run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))

    /**
     * Finds the id anywhere in the activity, including the current tab, and passes the view to the
     * shared click helper.
     */
    private fun click(id: Int) = click(home.findViewById<View>(id))

    private fun visible(id: Int) = home.findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Reads the holder bound at that adapter position. `!!` fails if the row is not laid out,
     * which these short lists avoid.
     */
    private fun row(position: Int, id: Int): View =
        home.findViewById<RecyclerView>(R.id.rv_cookbook).findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)

    /**
     * Fills both fields and presses confirm. The dialog itself decides whether to close, so
     * callers check isShowing afterwards.
     */
    private fun save(dialog: Dialog, name: String, content: String) {
        dialog.findViewById<EditText>(R.id.et_recipe_name).setText(name)
        dialog.findViewById<EditText>(R.id.et_recipe_content).setText(content)
        click(dialog.findViewById<View>(R.id.tv_sure))
    }

    @Test
    fun addRefusesEmptyNameThenStoresAndLeavesEmptyState() {
        launch()
        assertTrue(visible(R.id.ll_empty))
        assertFalse(visible(R.id.rv_cookbook))
        click(R.id.iv_cookbook_add)
        val dialog = ShadowDialog.getLatestDialog()
        // A name of one space counts as empty. The dialog stays open, shows a toast, and stores
        // nothing.
        save(dialog, " ", "x")
        assertEquals("请输入菜名", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertTrue(RecipeStore.getRecipes().isEmpty())

        save(dialog, "番茄炒蛋", "先炒蛋")
        assertFalse(dialog.isShowing)
        val saved = RecipeStore.getRecipes().single()
        // The saved recipe keeps both fields and carries TimeUtils.currentTime() as its time.
        assertEquals(listOf("番茄炒蛋", "先炒蛋", TimeUtils.currentTime()), listOf(saved.name, saved.content, saved.time))
        // The first stored recipe swaps the empty layout for the list.
        assertFalse(visible(R.id.ll_empty))
        assertTrue(visible(R.id.rv_cookbook))
        assertEquals("番茄炒蛋", (row(0, R.id.tv_cookbook_name) as TextView).text.toString())
    }

    @Test
    fun editFillsTheDialogAndChangesThatRecipe() {
        // Stored in the order a, b, and the list keeps that order, so row 1 is b.
        RecipeStore.save(Recipe(name = "a", content = "1"))
        RecipeStore.save(Recipe(name = "b", content = "2"))
        launch()
        // The row's iv_cookbook_bj button opens the dialog prefilled with that recipe.
        click(row(1, R.id.iv_cookbook_bj))
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("b", dialog.findViewById<EditText>(R.id.et_recipe_name).text.toString())
        assertEquals("2", dialog.findViewById<EditText>(R.id.et_recipe_content).text.toString())
        save(dialog, "b2", "22")
        // Editing replaces b where it stood and leaves a unchanged, so the store still holds two
        // recipes.
        assertEquals(listOf("a" to "1", "b2" to "22"), RecipeStore.getRecipes().map { it.name to it.content })
        assertEquals("b2", (row(1, R.id.tv_cookbook_name) as TextView).text.toString())
    }

    @Test
    fun deleteAsksThenRemovesAndTheLastBringsBackTheEmptyState() {
        RecipeStore.save(Recipe(name = "a"))
        RecipeStore.save(Recipe(name = "b"))
        launch()
        click(row(0, R.id.iv_cookbook_del))
        // Cancelling the confirm dialog removes nothing.
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel))
        assertEquals(2, RecipeStore.getRecipes().size)

        click(row(0, R.id.iv_cookbook_del))
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure))
        assertEquals(listOf("b"), RecipeStore.getRecipes().map { it.name })
        // With one recipe left the list stays visible. Only removing the last one brings the empty
        // state back.
        assertTrue(visible(R.id.rv_cookbook))
        click(row(0, R.id.iv_cookbook_del))
        click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure))
        assertTrue(RecipeStore.getRecipes().isEmpty())
        assertTrue(visible(R.id.ll_empty))
        assertFalse(visible(R.id.rv_cookbook))
    }

    @Test
    fun headerRecordLinkReportAndSettings() {
        launch()
        // The header label shows the current time from TimeUtils after its fixed prefix.
        assertEquals("时间：${TimeUtils.currentTime()}", home.findViewById<TextView>(R.id.tv_time).text.toString())
        val shadow = shadowOf(home)
        click(R.id.tv_ba)
        val web = shadow.nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, web.component!!.className)
        // The record link opens WebPageActivity with a fixed URL and title passed as extras.
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", web.getStringExtra(WebPageActivity.EXTRA_URL))
        assertEquals("备案", web.getStringExtra(WebPageActivity.EXTRA_TITLE))
        click(R.id.im_report)
        val report = shadow.nextStartedActivity
        assertEquals(FeedbackActivity::class.java.name, report.component!!.className)
        // The getIntExtra default here is 0, so a report intent missing jubao_type would fail
        // rather than pass.
        assertEquals(11, report.getIntExtra("jubao_type", 0))
        click(R.id.im_setting)
        assertEquals(SettingsActivity::class.java.name, shadow.nextStartedActivity.component!!.className)
    }

    @Test
    fun featureButtonsNeedTheCameraAndOpenThePickerWithTheirType() {
        launch()
        val shadow = shadowOf(home)
        // Without the camera permission, a tap starts nothing and shows a dialog instead.
        click(R.id.im_carme_bbfx)
        assertNull(shadow.nextStartedActivity)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)

        // Granting on the application's shadow lets every button open PhotoSelectActivity
        // directly.
        shadowOf(home.application).grantPermissions(Manifest.permission.CAMERA)
        val buttons = listOf(R.id.im_carme_bbfx, R.id.im_carme_znbm, R.id.im_carme_lzp, R.id.im_carme_rxkt, R.id.im_carme_xqkk)
        val types = buttons.map { id ->
            click(id)
            val intent = shadow.nextStartedActivity
            assertEquals(PhotoSelectActivity::class.java.name, intent.component!!.className)
            intent.getIntExtra("type", 0)
        }
        // Each button sends its own type, in button order. The default of 0 means a button sending
        // no type would fail.
        assertEquals(listOf(8, 3, 2, 6, 9), types)
    }
}
