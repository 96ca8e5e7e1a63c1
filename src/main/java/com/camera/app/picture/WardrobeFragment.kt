/*
 * Shows a wardrobe screen where six category buttons each fill a left tab list of sub-types and
 * mark one indicator image, while a two-column grid on the right lists the stored items that match
 * the chosen category and sub-type. Stored groups are read from WardrobeDataUtils into allItems on
 * every resume and after a delete, and refreshGrid filters them by selectedType and
 * selectedSubType. On a category change, buildTypeList must run before refreshGrid, because it is
 * what sets those two fields. Button, tab and grid taps do their work inside
 * DialogUtils.runIfPermitted, and the add button leads through an action sheet to choosing or
 * taking photos.
 */
package com.camera.app.picture

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.ui.base.BaseFragment
import com.lf.camera.peachair.R
import core.common.kit.dialog.ActionSheetDialog
import core.common.kit.dialog.DeleteConfirmDialog
import core.common.kit.dialog.WardrobeDataUtils
import core.helper.kit.DialogUtils
import core.util.kit.ClickUtils
import core.util.kit.SpUtils
import core.util.kit.StatusBarUtil
import core.util.kit.ThreadUtils

class WardrobeFragment : BaseFragment() {
    /**
     * Holds the sub-type tabs of the current category; its rows come from typeList.
     */
    private var leftAdapter: TabAdapter? = null
    /**
     * Created once in initData and handed to every new grid RecyclerView that refreshGrid builds,
     * so its click listener survives each rebuild.
     */
    private var rightAdapter: WardrobeRightAdapter? = null
    /**
     * Both dialogs are created on first use and reused afterwards, with their listeners set again
     * before each show.
     */
    private var actionSheet: ActionSheetDialog? = null
    private var deleteDialog: DeleteConfirmDialog? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_wardrobe
    }

    override fun initData() {
        // Arms the flag that onResume reads, so the ad is shown once after each setup of the page.
        SpUtils.put("isFirst3",true)
        StatusBarUtil.setTopMargin(requireActivity(), requireView().findViewById(R.id.rl_wardrobe_top))
        StatusBarUtil.setLightMode(requireActivity(), false)
        val layoutManager = LinearLayoutManager(requireActivity())
        layoutManager.orientation = RecyclerView.VERTICAL
        requireView().findViewById<RecyclerView>(R.id.recycler_wardrobe_left).setLayoutManager(layoutManager)
        // A null item animator turns off RecyclerView's default add, remove and change animations
        // for the tab list.
        requireView().findViewById<RecyclerView>(R.id.recycler_wardrobe_left).itemAnimator = null
        leftAdapter = TabAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_wardrobe_left).setAdapter(leftAdapter)

        // Not attached to any view here; refreshGrid attaches it.
        rightAdapter = WardrobeRightAdapter()

        // The six category handlers share one pattern: category index 0 to 5, matching the when
        // branches in buildTypeList, plus one visible indicator with the other five hidden. A new
        // category needs its own index branch and must be hidden in every other handler.
        ClickUtils.setOnClick(requireView().findViewById(R.id.fl_wardrobe_shangyi)) {
            DialogUtils.runIfPermitted(requireActivity()){
                // buildTypeList runs first, so selectedType and selectedSubType already hold the
                // new category when refreshGrid filters below.
                leftAdapter?.setList(buildTypeList(0))
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.GONE
                refreshGrid()
            }
        }
        ClickUtils.setOnClick(requireView().findViewById(R.id.fl_wardrobe_xiazhuang)) {
            DialogUtils.runIfPermitted(requireActivity()){
                leftAdapter?.setList(buildTypeList(1))
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.GONE
                refreshGrid()
            }
        }
        ClickUtils.setOnClick(requireView().findViewById(R.id.fl_wardrobe_taozhuang)) {
            DialogUtils.runIfPermitted(requireActivity()){
                leftAdapter?.setList(buildTypeList(2))
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.GONE
                refreshGrid()
            }
        }
        ClickUtils.setOnClick(requireView().findViewById(R.id.fl_wardrobe_waitao)) {
            DialogUtils.runIfPermitted(requireActivity()){
                leftAdapter?.setList(buildTypeList(3))
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.GONE
                refreshGrid()
            }
        }
        ClickUtils.setOnClick(requireView().findViewById(R.id.fl_wardrobe_peishi)) {
            DialogUtils.runIfPermitted(requireActivity()){
                leftAdapter?.setList(buildTypeList(4))
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.GONE
                refreshGrid()
            }
        }
        ClickUtils.setOnClick(requireView().findViewById(R.id.fl_wardrobe_xiezi)) {
            DialogUtils.runIfPermitted(requireActivity()){
                leftAdapter?.setList(buildTypeList(5))
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_shangyi).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiazhuang).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_taozhuang).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_waitao).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_peishi).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_wardrobe_xiezi).visibility = View.VISIBLE
                refreshGrid()
            }
        }

        ClickUtils.setOnClick(requireView().findViewById(R.id.tv_wardrobe_right_add)) {
            DialogUtils.runIfPermitted(requireActivity()){
                showAddDialog()
            }
        }

        // position is looked up in typeList, the list last built by buildTypeList and passed to
        // the adapter, so a tap reads the sub-type of the row that was touched.
        leftAdapter?.setOnItemClickListener { _, _, position ->
            DialogUtils.runIfPermitted(requireActivity()){
                selectedSubType = typeList.get(position).subType
                leftAdapter?.selectPosition(position)
            }
        }
        // The tab click handler above does not call refreshGrid itself; this listener is the one
        // that redraws the grid.
        leftAdapter?.listener = { _, _ ->
            refreshGrid()
        }
        // A tap on a grid item opens a delete confirmation for that bean.
        rightAdapter?.setListener { _, bean ->
            DialogUtils.runIfPermitted(requireActivity()){
                if (deleteDialog == null) {
                    deleteDialog = DeleteConfirmDialog(requireActivity())
                }
                // The listener is replaced on each tap, so delete() acts on the bean from the
                // latest tap while the same dialog object is reused.
                deleteDialog!!.setOnDeleteListener(object : DeleteConfirmDialog.OnDeleteListener {
                    override fun delete() {
                        ThreadUtils.execute {
                            // Remove the item from the group it belongs to and store that group again
                            if (allItems.size > 0) {
                                for (item in allItems) {
                                    // The bean's category is matched against the group's type, and
                                    // the bean's type against the group's subType. The break means
                                    // only the first matching group is changed.
                                    if (item.type == bean.category && item.subType == bean.type) {
                                        item.items.remove(bean)
                                        WardrobeDataUtils.delete(item)
                                        break
                                    }
                                }
                            }
                            // Reads the groups from storage again on the worker thread, so
                            // allItems matches what was just stored.
                            allItems = WardrobeDataUtils.getAll()
                        }
                        refreshGrid()
                        deleteDialog?.dismiss()
                    }

                })
                deleteDialog!!.show()
            }
        }
    }

    /**
     * Shared by buildTypeList and the tab click handler; it is cleared and refilled in place
     * rather than replaced.
     */
    private var typeList: MutableList<PickerItem> = ArrayList()
    /**
     * Category index 0 to 5, set only by buildTypeList and used by refreshGrid as the first
     * filter.
     */
    private var selectedType = 0
    /**
     * -1 selects every group of the category; any other value must equal a group's subType for
     * that group's items to show.
     */
    private var selectedSubType = -1
    /**
     * Stored groups, each carrying a type, a subType and its own items list; refreshGrid flattens
     * the matching groups into one grid list.
     */
    private var allItems = ArrayList<PickerItem>()

    override fun loadData() {

        // The page opens on category 0 with its tab list; buildTypeList also resets the sub-type
        // to -1.
        leftAdapter?.setNewInstance(buildTypeList(0))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is compared here. Results with other codes are left to the super
        // call.
        if(requestCode== DialogUtils.cameraRequestCode()){
            DialogUtils.onPhotoResult {
                DialogUtils.runIfPermitted(requireActivity()) {
                    startActivity(Intent(requireActivity(),ChoosePictureActivity::class.java))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The ad is shown only on the first resume after the page was set up
        if(SpUtils.getBoolean("isFirst3")){
            SpUtils.put("isFirst3",false)
            DialogUtils.showAd(requireActivity(),requireView().findViewById<FrameLayout>(R.id.fl_a_container))
        }
        // Reloads the groups on every resume, so changes made on other screens are read back.
        ThreadUtils.execute {
            allItems = WardrobeDataUtils.getAll()
        }
        refreshGrid()
    }

    fun refreshGrid() {
        // Each call discards the previous grid and builds a new RecyclerView with a two-column
        // GridLayoutManager. Width fills the container and height wraps the content.
        requireView().findViewById<LinearLayout>(R.id.ll_wardrobe_group).removeAllViews()
        val view = RecyclerView(requireActivity())
        view.layoutManager = GridLayoutManager(requireActivity(), 2)
        view.adapter = rightAdapter
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        requireView().findViewById<LinearLayout>(R.id.ll_wardrobe_group).addView(view, params)
        // Example: groups (type 0, sub 0, 3 items), (type 0, sub 1, 2 items) and (type 1, sub 0, 1
        // item). With selectedType 0 and sub -1, this branch shows 5 items; with sub 1, the else
        // branch shows 2. If nothing matches, or allItems is empty, the adapter receives an empty
        // list.
        if (selectedSubType == -1) {
            val items = ArrayList<PickerItem>()
            if (allItems.size > 0) {
                for (group in allItems) {
                    if (group.type == selectedType) {
                        items.addAll(group.items)
                    }
                }
            }
            rightAdapter?.setList(items)
        } else {
            val items = ArrayList<PickerItem>()
            if (allItems.size > 0) {
                for (group in allItems) {
                    if (group.type == selectedType && group.subType == selectedSubType) {
                        items.addAll(group.items)
                    }
                }
            }
            rightAdapter?.setList(items)
        }
    }

    @SuppressLint("CheckResult")
    private fun showAddDialog() {
        // Built once and reused for later taps on the add button.
        if (actionSheet == null) {
            actionSheet = ActionSheetDialog(requireActivity())
        }
        // The listener is set again on every call; both choices run their follow-up inside
        // runIfPermitted.
        actionSheet!!.setOnActionListener(object : ActionSheetDialog.OnActionListener {
            override fun onPickPicture() {
                // The choose-picture path passes photoPermission() and 2, then opens
                // ChoosePictureActivity.
                DialogUtils.pickImages(requireActivity(),DialogUtils.photoPermission(),2){
                    DialogUtils.runIfPermitted(requireActivity()){
                        startActivity(Intent(requireActivity(),ChoosePictureActivity::class.java))
                    }
                }
            }

            override fun onTakePhoto() {
                // The camera path passes cameraPermission() and 1, then opens CameraActivity with
                // "isTake" set to true.
                DialogUtils.pickImages(requireActivity(),DialogUtils.cameraPermission(),1){
                    DialogUtils.runIfPermitted(requireActivity()) {
                        val intent = Intent(requireActivity(),CameraActivity::class.java)
                        intent.putExtra("isTake",true)
                        startActivity(intent)
                    }
                }
            }

        })
        actionSheet!!.show()
    }

    /**
     * This also sets selectedType, puts the sub-type back to the first tab (-1, every group of the
     * category), and clears the shared typeList before refilling it. The returned
     * list is the field itself, not a copy, so the next call changes a list that was already
     * returned. Only 0 to 5 add entries; any other value leaves typeList empty but still stores
     * the type.
     */
    private fun buildTypeList(type: Int): MutableList<PickerItem> {
        // Callers depend on these assignments happening here, before they call refreshGrid.
        this.selectedType = type
        this.selectedSubType = -1
        // Moves the highlight back to the first tab to match the -1 sub-type; a null leftAdapter,
        // as before setup, skips this step.
        leftAdapter?.selectPosition(0)
        typeList.clear()
        // Each branch adds a leading entry followed by the sub-types, and the last constructor
        // argument repeats the category number. Entry counts are 7, 6, 5, 4, 6 and 6 for
        // categories 0 to 5; for example, buildTypeList(3) leaves 4 entries.
        when (type) {
            0 -> {
                typeList.add(PickerItem(-1, "全部", "", 0))
                typeList.add(PickerItem(0, "短袖", "", 0))
                typeList.add(PickerItem(1, "长袖", "", 0))
                typeList.add(PickerItem(2, "卫衣", "", 0))
                typeList.add(PickerItem(3, "毛衣", "", 0))
                typeList.add(PickerItem(4, "秋衣", "", 0))
                typeList.add(PickerItem(5, "其他", "", 0))
            }

            1 -> {
                typeList.add(PickerItem(-1, "全部", "", 1))
                typeList.add(PickerItem(0, "短下装", "", 1))
                typeList.add(PickerItem(1, "长裤", "", 1))
                typeList.add(PickerItem(2, "长裙", "", 1))
                typeList.add(PickerItem(3, "棉裤", "", 1))
                typeList.add(PickerItem(4, "其他", "", 1))
            }

            2 -> {
                typeList.add(PickerItem(-1, "全部", "", 2))
                typeList.add(PickerItem(0, "夏装套装", "", 2))
                typeList.add(PickerItem(1, "长袖连衣裙", "", 2))
                typeList.add(PickerItem(2, "秋装套装", "", 2))
                typeList.add(PickerItem(3, "冬装套装", "", 2))
            }

            3 -> {
                typeList.add(PickerItem(-1, "全部", "", 3))
                typeList.add(PickerItem(0, "薄外套", "", 3))
                typeList.add(PickerItem(1, "厚外套", "", 3))
                typeList.add(PickerItem(2, "羽绒服", "", 3))
            }

            4 -> {
                typeList.add(PickerItem(-1, "全部", "", 4))
                typeList.add(PickerItem(0, "包包", "", 4))
                typeList.add(PickerItem(1, "围巾", "", 4))
                typeList.add(PickerItem(2, "毛呢帽", "", 4))
                typeList.add(PickerItem(3, "鸭舌帽", "", 4))
                typeList.add(PickerItem(4, "其他", "", 4))
            }

            5 -> {
                typeList.add(PickerItem(-1, "全部", "", 5))
                typeList.add(PickerItem(0, "帆布鞋", "", 5))
                typeList.add(PickerItem(1, "马丁靴", "", 5))
                typeList.add(PickerItem(2, "凉拖鞋", "", 5))
                typeList.add(PickerItem(3, "运动鞋", "", 5))
                typeList.add(PickerItem(4, "其他", "", 5))
            }
        }
        return typeList
    }
}
