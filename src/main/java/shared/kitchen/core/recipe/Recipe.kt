package shared.kitchen.core.recipe

import java.util.UUID

/** One recipe: its name, its text and the date it was last saved. The id tells recipes apart in the store. */
data class Recipe(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val content: String = "",
    val time: String = ""
)
