package common.data.model.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** One picker cell: the image path and its view type (1 is an image). */
data class ImageBean(val url: String, override val itemType: Int) : MultiItemEntity
