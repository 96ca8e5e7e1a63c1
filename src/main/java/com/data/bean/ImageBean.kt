package com.data.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A gallery cell: the picture's path and the adapter's item type (1 is a picture). */
class ImageBean(val url: String, override val itemType: Int) : MultiItemEntity
