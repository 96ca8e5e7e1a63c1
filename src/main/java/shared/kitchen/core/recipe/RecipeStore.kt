package shared.kitchen.core.recipe

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import core.util.common.SpUtils

/** The recipes as one JSON list in the shared preferences. */
object RecipeStore {
    private const val KEY = "cookbook_recipes"

    fun getRecipes(): MutableList<Recipe> =
        Gson().fromJson<MutableList<Recipe>>(SpUtils.getString(KEY), object : TypeToken<MutableList<Recipe>>() {}.type)
            ?: mutableListOf()

    /** Replaces the recipe with the same id, or adds it at the end. */
    fun save(recipe: Recipe) {
        val list = getRecipes()
        val index = list.indexOfFirst { it.id == recipe.id }
        if (index < 0) list.add(recipe) else list[index] = recipe
        write(list)
    }

    fun remove(recipe: Recipe) = write(getRecipes().filter { it.id != recipe.id })

    private fun write(list: List<Recipe>) = SpUtils.put(KEY, Gson().toJson(list))
}
