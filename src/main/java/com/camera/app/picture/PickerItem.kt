package com.camera.app.picture

import com.chad.library.adapter.base.entity.SectionEntity

/**
 * One wardrobe entry: a sub-type tab or category header (title), a stored group (type = category,
 * subType, items), or one piece of clothing in a group (text = its picture's path, category, and
 * type = its sub-type).
 */
class PickerItem(val subType: Int, val title: String, val text: String, val type: Int) : SectionEntity {
    var items: MutableList<PickerItem> = ArrayList()
    var category = 0
    override var isHeader = false
}
