package common.core.model.ext

/** One device image of the picker: its path, its row type (1 a picture) and whether it is chosen. */
class ImageItem(val path: String, val type: Int) {
    var isChecked = false
}
