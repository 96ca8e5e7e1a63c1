package lib.utils.common

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import core.util.common.SpUtils

/** Lists kept as JSON (Gson) under a key in the app's preferences file. */
class DataCache private constructor() {
    val gson = Gson()

    /** The list stored under key; a new empty list when there is none. */
    inline fun <reified T> getDataList(key: String): MutableList<T> {
        val json = SpUtils.getString(key)
        if (json.isEmpty()) return ArrayList()
        return gson.fromJson(json, object : TypeToken<ArrayList<T>>() {}.type)
    }

    fun <T> setDataList(key: String, list: List<T>) = SpUtils.put(key, gson.toJson(list))

    companion object {
        private val instance = DataCache()

        fun getInstance() = instance
    }
}
