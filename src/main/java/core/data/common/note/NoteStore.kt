package core.data.common.note

import lib.utils.common.DataCache

/** The notes as one JSON list in the shared preferences, newest first. */
object NoteStore {
    private const val KEY = "notebook_notes"

    /** A saved note reports "add", so the list showing it reloads. */
    fun defaultStatusCodes(): List<String> = listOf("add")

    fun queryAll(): List<Note> = DataCache.getInstance().getDataList(KEY)

    /** Replaces the note with the same id, or puts a new one first. */
    fun save(note: Note) {
        val list = queryAll().toMutableList()
        val index = list.indexOfFirst { it.id == note.id }
        if (index < 0) list.add(0, note) else list[index] = note
        write(list)
    }

    fun delete(note: Note) = write(queryAll().filter { it.id != note.id })

    private fun write(list: List<Note>) = DataCache.getInstance().setDataList(KEY, list)
}
