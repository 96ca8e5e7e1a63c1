package com.data.model

/** A colour filter: its name and the 4x5 colour matrix it applies. */
class FilterItem(val name: String, val matrix: FloatArray) {
    private var select = false

    fun isSelect(): Boolean = select

    fun setSelect(select: Boolean) {
        this.select = select
    }
}
