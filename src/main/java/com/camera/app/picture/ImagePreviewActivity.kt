/*
 * Lets the user file new pictures under one wardrobe sub-type. initView shows the paths in a
 * horizontal strip. It flattens CATEGORIES into header and sub-type items for a three-column
 * FilterSectionAdapter, whose listener keeps the last tapped item. Save passes that item's
 * category and sub-type, with every path, to WardrobeDataUtils and closes the screen.
 */
package com.camera.app.picture

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.ui.base.BaseLoadingActivity
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.camera.peachair.R
import common.tool.util.ToastUtil
import core.common.kit.dialog.WardrobeDataUtils

/**
 * Shows the new pictures ("imageUriList", file paths) and the wardrobe's six categories with their
 * sub-types; saving adds every picture to the chosen sub-type.
 */
class ImagePreviewActivity : BaseLoadingActivity() {
    /**
     * Null until an item is tapped; save shows a toast and stays open while it is null.
     */
    private var chosen: PickerItem? = null

    override fun getLayoutId() = R.layout.activity_image_preview

    override fun initData(savedInstanceState: Bundle?) {}

    override fun initView() {
        // A missing extra leaves both the strip and the saved list empty.
        val paths = intent.getStringArrayListExtra("imageUriList") ?: arrayListOf()
        val images = findViewById<RecyclerView>(R.id.rv_preview_images)
        images.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        images.adapter = object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_wardrobe, paths) {
            override fun convert(holder: BaseViewHolder, item: String) {
                Glide.with(context).load(item).into(holder.getView<ImageView>(R.id.iv_wardrobe_item))
            }
        }
        val sections = ArrayList<PickerItem>()
        // The category is the list's index: 0 for 上衣 up to 5 for 鞋子.
        CATEGORIES.forEachIndexed { category, names ->
            sections.add(PickerItem(-1, names[0], "", category).apply { isHeader = true })
            // Sub-types count from 0 after the name, so 外套's 厚外套, at index 2, becomes subType 1
            // with category 3.
            for (subType in 1 until names.size) sections.add(PickerItem(subType - 1, names[subType], "", category))
        }
        val filter = findViewById<RecyclerView>(R.id.rv_preview_filter)
        filter.layoutManager = GridLayoutManager(this, 3)
        // Only the tapped item is kept; position and the third argument are ignored.
        filter.adapter = FilterSectionAdapter(sections).apply { selectListener = { _, item, _ -> chosen = item } }
        findViewById<ImageView>(R.id.iv_preview_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_preview_save).setOnClickListener {
            val item = chosen
            if (item == null) {
                ToastUtil.show("请选择分类")
            } else {
                // type carries the category index and subType the sub-type index, both as built
                // above.
                WardrobeDataUtils.save(item.type, item.subType, paths)
                finish()
            }
        }
    }

    companion object {
        /** Each category's name, then its sub-types as WardrobeFragment.buildTypeList lists them. */
        private val CATEGORIES = listOf(
            listOf("上衣", "短袖", "长袖", "卫衣", "毛衣", "秋衣", "其他"),
            listOf("下装", "短下装", "长裤", "长裙", "棉裤", "其他"),
            listOf("套装", "夏装套装", "长袖连衣裙", "秋装套装", "冬装套装"),
            listOf("外套", "薄外套", "厚外套", "羽绒服"),
            listOf("配饰", "包包", "围巾", "毛呢帽", "鸭舌帽", "其他"),
            listOf("鞋子", "帆布鞋", "马丁靴", "凉拖鞋", "运动鞋", "其他"),
        )
    }
}
