/*
 * Binds a photo grid with several row layouts, loading each photo with Glide and drawing a
 * selected or not-selected badge on it. The hosting screen writes selection flags into one of two
 * position-keyed maps through the setters and then notifies the adapter. convert reads the map
 * chosen by displayMode whenever a cell is bound. Nothing here redraws by itself, so every change
 * to the maps has to be followed by a notify call.
 */
package com.valberex.editor.ui.gallery

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lf.camera.peachair.R

import lib.core.base.ui.bean.PhotoBean

/**
 * 相册网格适配器：按条目类型绑定布局，并根据模式显示选中状态。
 */
class PhotoGridAdapter(context: Context, items: MutableList<PhotoBean>, mode: Int) : BaseMultiItemQuickAdapter<PhotoBean, BaseViewHolder>(items) {

    /**
     * Both maps are keyed by adapter position, not by photo, so a mark stays with its position if
     * rows shift.
     */
    val secondarySelection = mutableMapOf<Int, Boolean>()
    val primarySelection = mutableMapOf<Int, Boolean>()

    /**
     * Set from the constructor's mode in init; 17 makes convert read primarySelection, and any
     * other value makes it read secondarySelection.
     */
    var displayMode = 3

    init {
        // convert has branches only for types 1 and 2, so a type 4 row shows its layout without
        // any binding.
        addItemType(1, R.layout.item_photo_gallery)
        addItemType(2, R.layout.item_photo_top_bar)
        addItemType(4, R.layout.item_photo_pick_bottom)

        // Taps on these child views reach the listener set through setOnItemChildClickListener.
        addChildClickViewIds(R.id.iv_select)
        addChildClickViewIds(R.id.ll_camera)

        displayMode = mode
    }

    public override fun convert(baseViewHolder: BaseViewHolder, item: PhotoBean) {
        when (baseViewHolder.getItemViewType()) {
            1 -> {
                // The same drawable serves as the placeholder while loading and as the fallback
                // when loading fails.
                val requestOptions = RequestOptions().centerCrop().placeholder(R.mipmap.glide_error_img).error(R.mipmap.glide_error_img)
                Glide.with(context).load(item.url).apply(requestOptions).into(baseViewHolder.getView<ImageView>(R.id.iv_select))
                val imageView = baseViewHolder.getView<ImageView>(R.id.iv_sel_number)

                if (displayMode == 17) {

                    if (primarySelection.size == 0) {
                        Glide.with(this.context).load(this.context.resources.getDrawable(R.mipmap.ic_photo_gallery_notselect)).into(imageView)
                    } else {
                        // Each pass checks the same position, so the badge is the selected icon
                        // only when the map holds true for this cell; with {3=true}, position 3
                        // gets the select icon and position 5 gets the not-select icon.
                        for (entry in primarySelection.entries) {
                            if (primarySelection.containsKey(baseViewHolder.getAdapterPosition())) {
                                if (primarySelection[baseViewHolder.getAdapterPosition()]!!) {
                                    Glide.with(this.context).load(this.context.resources.getDrawable(R.mipmap.ic_photo_gallery_select)).into(imageView)
                                } else {
                                    Glide.with(this.context).load(this.context.resources.getDrawable(R.mipmap.ic_photo_gallery_notselect)).into(imageView)
                                }
                            } else {
                                Glide.with(this.context).load(this.context.resources.getDrawable(R.mipmap.ic_photo_gallery_notselect)).into(imageView)
                            }
                        }
                    }
                } else if (secondarySelection.size == 0) {
                    Glide.with(this.context).load(this.context.resources.getDrawable(R.mipmap.ic_photo_gallery_notselect)).into(imageView)
                } else {
                    for (entry in secondarySelection.entries) {
                        if (secondarySelection.containsKey(baseViewHolder.getAdapterPosition())) {
                            if (secondarySelection[baseViewHolder.getAdapterPosition()]!!) {
                                Glide.with(this.context).load(this.context.resources.getDrawable(R.mipmap.ic_photo_gallery_select)).into(imageView)
                            } else {
                                Glide.with(this.context).load(this.context.resources.getDrawable(R.mipmap.ic_photo_gallery_notselect)).into(imageView)
                            }
                        } else {
                            Glide.with(this.context).load(this.context.resources.getDrawable(R.mipmap.ic_photo_gallery_notselect)).into(imageView)
                        }
                    }
                }
            }
            2 -> {
                val frameLayout = baseViewHolder.getView<FrameLayout>(R.id.avi_exposure)
                val layoutParams = frameLayout.getLayoutParams()
                // Zero height collapses the avi_exposure container in the type 2 row.
                layoutParams.height = 0
                frameLayout.setLayoutParams(layoutParams)
            }
        }
    }

    /**
     * Resets both maps without notifying; callers refresh the affected cells afterwards.
     */
    fun clearSelections() {
        secondarySelection.clear()
        primarySelection.clear()
    }

    // 更新次选择索引选中态
    fun setSecondarySelected(position: Int, isSelected: Boolean) {
        // Only records the flag; the cell repaints once the caller notifies the adapter.
        secondarySelection.set(position, isSelected)
    }

    // 更新主索引选中态
    fun setPrimarySelected(position: Int, isSelected: Boolean) {
        primarySelection.set(position, isSelected)
    }
}
