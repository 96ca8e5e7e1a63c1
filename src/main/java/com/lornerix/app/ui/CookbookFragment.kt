/*
 * Shows the user's saved recipes from RecipeStore in a non-scrolling list, swapping to an
 * empty-state panel when the store holds none, and wires the page's buttons to dialogs and other
 * activities. Each click handler runs its work inside ActionGuard.check, and the photo buttons
 * also run inside ActionGuard.checkCamera. The add, edit and delete flows change RecipeStore
 * through their dialogs and then call updateEmptyState, the one place that re-reads the store and
 * pushes the list into the adapter. initData must build and attach the adapter before anything
 * else refreshes, because the refresh reaches the adapter only through a null-safe call.
 */
package com.lornerix.app.ui

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.app.ui.activity.FeedbackActivity
import com.app.ui.settings.SettingsActivity
import com.lornerix.app.adapter.CookbookAdapter
import com.app.ui.base.BaseFragment
import com.valberex.editor.ui.gallery.PhotoSelectActivity
import com.lf.camera.peachair.R
import org.jetbrains.anko.support.v4.startActivity
import shared.guard.core.ActionGuard
import shared.kitchen.core.recipe.DeleteRecipeDialog
import shared.kitchen.core.recipe.Recipe
import shared.kitchen.core.recipe.RecipeEditDialog
import shared.kitchen.core.recipe.RecipeStore
import shared.kitchen.core.web.WebHelper
import shared.util.core.ClickUtils
import shared.util.core.StatusBarUtil
import shared.util.core.TimeUtils

class CookbookFragment : BaseFragment() {

    /**
     * Null until initData runs, so every use goes through a null-safe call.
     */
    private var adapter: CookbookAdapter? = null

    /**
     * Handles taps on the edit and delete icons inside a row; the tapped row's item is cast to
     * Recipe, so the adapter must hold only Recipe items or the cast throws ClassCastException.
     */
    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val bean = adapter.getItem(position) as Recipe
        when (view.id) {
            R.id.iv_cookbook_bj -> ActionGuard.check(requireActivity()) {
                val dialog = RecipeEditDialog(requireActivity(), bean)
                dialog.setOnSaveListener(object : RecipeEditDialog.OnSaveListener {
                    override fun onSave() {
                        // The list is refreshed when the dialog is dismissed.
                    }
                })
                dialog.show()
                // The refresh hangs on dismiss rather than on save, so the list is re-read from
                // the store whether the user saved or backed out of the edit.
                dialog.setOnDismissListener { updateEmptyState()
                }
            }
            R.id.iv_cookbook_del -> ActionGuard.check(requireActivity()) {
                val dialog = DeleteRecipeDialog(requireActivity())
                dialog.setOnConfirmListener(object : DeleteRecipeDialog.OnConfirmListener {
                    override fun onConfirm() {
                        // Removing from the store before refreshing lets updateEmptyState see the
                        // shorter list; deleting the last recipe switches the page to the empty
                        // panel.
                        RecipeStore.remove(bean)
                        updateEmptyState()
                    }
                })
                dialog.show()
            }
        }
    }

    /**
     * Left empty; all setup happens in initData.
     */
    override fun loadData() {
    }

    override fun initData() {
        StatusBarUtil.fitTopBar(requireActivity(), requireView().findViewById<LinearLayoutCompat>(R.id.rl_top))
        StatusBarUtil.setLightMode(requireActivity(), true)
        // The time label is filled once, when the view is set up, and is not updated afterwards.
        requireView().findViewById<TextView>(R.id.tv_time).text = "时间：${TimeUtils.currentTime()}"
        // The overridden layout manager refuses vertical scrolling, so the RecyclerView never
        // scrolls its own rows.
        requireView().findViewById<RecyclerView>(R.id.rv_cookbook).layoutManager =
            object : LinearLayoutManager(requireActivity()) {
                override fun canScrollVertically(): Boolean = false
            }
        // The adapter is created and attached before the first updateEmptyState call, since that
        // call hands data over through adapter?. and would skip it while the adapter is still
        // null.
        adapter = CookbookAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.rv_cookbook).adapter = adapter
        updateEmptyState()
        adapter?.setOnItemChildClickListener(this::onItemChildClick)
        ClickUtils.setOnClick(
            requireView().findViewById<LinearLayout>(R.id.iv_cookbook_add),
            object : ClickUtils.OnClickCallback {
                override fun onClick() {
                    ActionGuard.check(requireActivity()) {
                        // Built without a recipe, unlike the edit flow, and refreshed only from
                        // onSave, so cancelling an add leaves the list untouched.
                        val dialog = RecipeEditDialog(requireActivity())
                        dialog.setOnSaveListener(object : RecipeEditDialog.OnSaveListener {
                            override fun onSave() {
                                updateEmptyState()
                            }
                        })
                        dialog.show()
                    }
                }
            })
        // Plain assignment sets the paint flags to the underline flag alone instead of adding it
        // to the flags already set.
        requireView().findViewById<AppCompatTextView>(R.id.tv_ba).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        ClickUtils.setOnClick(
            requireView().findViewById<AppCompatTextView>(R.id.tv_ba),
            object : ClickUtils.OnClickCallback {
                override fun onClick() {
                    ActionGuard.check(requireActivity()) {
                        // Opens a fixed web page with a fixed title and the mode value 1.
                        WebHelper.openUrl(
                            requireActivity(),
                            "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                            "备案", 1
                        )
                    }
                }
            })

        ClickUtils.setOnClick(
            requireView().findViewById<ImageView>(R.id.im_report),
            object : ClickUtils.OnClickCallback {
                override fun onClick() {
                    ActionGuard.check(requireActivity()) {
                        // Starts FeedbackActivity with the extra "jubao_type" set to 11.
                        startActivity<FeedbackActivity>(
                            "jubao_type" to 11
                        )
                    }
                }
            })
        ClickUtils.setOnClick(
            requireView().findViewById<AppCompatImageView>(R.id.im_setting),
            object : ClickUtils.OnClickCallback {
                override fun onClick() {
                    ActionGuard.check(requireActivity()) {
                        startActivity<SettingsActivity>()
                    }
                }
            })
        // The five camera buttons here and below differ only in the type code they pass on: 8, 3,
        // 2, 6 and 9.
        ClickUtils.setOnClick(
            requireView().findViewById<AppCompatImageView>(R.id.im_carme_bbfx),
            object : ClickUtils.OnClickCallback {
                override fun onClick() {
                    ActionGuard.check(requireActivity()) {
                        // The photo picker opens only from inside both guard blocks, with the camera
                        // check nested within the general one.
                        ActionGuard.checkCamera(requireActivity()) {
                            openPhotoSelect(8)
                        }
                    }
                }
            })
        ClickUtils.setOnClick(
            requireView().findViewById<AppCompatImageView>(R.id.im_carme_znbm),
            object : ClickUtils.OnClickCallback {
                override fun onClick() {
                    ActionGuard.check(requireActivity()) {
                        ActionGuard.checkCamera(requireActivity()) {
                            openPhotoSelect(3)
                        }
                    }
                }
            })
        ClickUtils.setOnClick(
            requireView().findViewById<AppCompatImageView>(R.id.im_carme_lzp),
            object : ClickUtils.OnClickCallback {
                override fun onClick() {
                    ActionGuard.check(requireActivity()) {
                        ActionGuard.checkCamera(requireActivity()) {
                            openPhotoSelect(2)
                        }
                    }
                }
            })
        ClickUtils.setOnClick(
            requireView().findViewById<AppCompatImageView>(R.id.im_carme_rxkt),
            object : ClickUtils.OnClickCallback {
                override fun onClick() {
                    ActionGuard.check(requireActivity()) {
                        ActionGuard.checkCamera(requireActivity()) {
                            openPhotoSelect(6)
                        }
                    }
                }
            })
        ClickUtils.setOnClick(
            requireView().findViewById<AppCompatImageView>(R.id.im_carme_xqkk),
            object : ClickUtils.OnClickCallback {
                override fun onClick() {
                    ActionGuard.check(requireActivity()) {
                        ActionGuard.checkCamera(requireActivity()) {
                            openPhotoSelect(9)
                        }
                    }
                }
            })
    }

    /**
     * Re-reads RecipeStore and picks a view: with one or more recipes it hides ll_empty, shows the
     * list and hands the store's list to the adapter; with zero it shows ll_empty, hides the list
     * and leaves the adapter's old data in place but out of sight. Callers must call it only while
     * the fragment's view exists, since requireView throws IllegalStateException otherwise.
     */
    fun updateEmptyState() {
        if (RecipeStore.getRecipes().size > 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_cookbook).visibility = View.VISIBLE
            // The store is read a second time here rather than reusing the list from the size
            // check above.
            adapter?.setNewInstance(RecipeStore.getRecipes())
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_cookbook).visibility = View.GONE
        }
    }

    /**
     * Always passes false as the flag.
     */
    fun openPhotoSelect(type: Int) {
        startPhotoSelectActivity(type, false)
    }

    /**
     * Only the type reaches the intent, under the extra key "type".
     */
    fun startPhotoSelectActivity(type: Int, flag: Boolean) {
        val intent = Intent(
            requireActivity(),
            PhotoSelectActivity::class.java
        ).putExtra("type", type)
        startActivity(intent)
    }

    /**
     * Supplies the layout that BaseFragment inflates, which holds every view ID looked up above.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_cookbook
    }

    /**
     * Only delegates to the superclass; no listeners or adapter are released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
