package com.gallery.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A puzzle picker cell: the picture's path, the adapter's item type (1 is a picture), and whether it is picked. */
class ImageBean(val url: String, override val itemType: Int) : MultiItemEntity {
    var isChecked = false
}
