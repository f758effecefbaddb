package im.actor.core.modules.workspace.storage

/** The calendars the brand can enable; ids start at 1, since 0 means none stored. */
enum class CalendarType(val id: Int) {
    PERSIAN(1),
    GREGORIAN(2);

    companion object {
        fun fromId(id: Int): CalendarType = values().first { it.id == id }
    }
}
