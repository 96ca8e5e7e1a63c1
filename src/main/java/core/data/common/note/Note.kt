package core.data.common.note

import java.util.UUID

/**
 * One note: its picture, the date it was saved and its text. isEditing and isSelected are the
 * list's edit state and are not stored. statusCodes are the statuses the editor reports on save.
 */
data class Note(
    val id: String = UUID.randomUUID().toString(),
    val imagePath: String? = null,
    val date: String = "",
    val content: String = "",
    @Transient var isEditing: Boolean = false,
    @Transient var isSelected: Boolean = false,
    val statusCodes: List<String> = emptyList()
)
