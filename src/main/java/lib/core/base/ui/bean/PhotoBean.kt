package lib.core.base.ui.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/** One cell of the photo grid: type 1 is a gallery photo at [url], type 4 the camera cell. */
class PhotoBean(val url: String, override val itemType: Int) : MultiItemEntity {
    constructor(itemType: Int) : this("", itemType)
}
