package core.common.kit.dialog

import com.camera.app.picture.PickerItem
import lib.utils.common.DataCache

/** The wardrobe's groups (type = category, subType, items), kept as JSON in the app's preferences. */
object WardrobeDataUtils {
    private const val KEY = "wardrobe_groups"

    fun getAll() = DataCache.getInstance().getDataList<PickerItem>(KEY) as ArrayList<PickerItem>

    /** Stores the group again, in place of the stored group of its type and subType, after an item left it. */
    fun delete(group: PickerItem) {
        val all = getAll()
        val index = all.indexOfFirst { it.type == group.type && it.subType == group.subType }
        if (index >= 0) all[index] = group else all.add(group)
        DataCache.getInstance().setDataList(KEY, all)
    }

    /** Adds a piece of clothing per picture path to the group of that category and sub-type. */
    fun save(category: Int, subType: Int, paths: List<String>) {
        val all = getAll()
        val group = all.firstOrNull { it.type == category && it.subType == subType }
            ?: PickerItem(subType, "", "", category).also { all.add(it) }
        for (path in paths) {
            group.items.add(PickerItem(subType, "", path, subType).apply { this.category = category })
        }
        DataCache.getInstance().setDataList(KEY, all)
    }
}
