package com.data.bean

/** A gallery cell (the picture's path and the adapter's item type, 1 is a picture): the picker's ImageBean. */
typealias ImageBean = common.data.model.bean.ImageBean
