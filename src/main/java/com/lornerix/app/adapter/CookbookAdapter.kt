/*
 * Shows each Recipe's name, content and time in an item_cookbook row; the edit and delete icons
 * are the only child views that report taps.
 */
package com.lornerix.app.adapter

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.camera.peachair.R
import shared.kitchen.core.recipe.Recipe

/** The cookbook's recipes; the edit and delete icons report as child clicks. */
class CookbookAdapter(activity: Activity) : BaseQuickAdapter<Recipe, BaseViewHolder>(R.layout.item_cookbook) {
    init {
        // Taps on these ids go to the adapter's child click listener, whose position identifies
        // the recipe to edit or delete.
        addChildClickViewIds(R.id.iv_cookbook_bj, R.id.iv_cookbook_del)
    }

    override fun convert(holder: BaseViewHolder, item: Recipe) {
        holder.setText(R.id.tv_cookbook_name, item.name)
        holder.setText(R.id.tv_cookbook_content, item.content)
        holder.setText(R.id.tv_cookbook_time, item.time)
    }
}
