package appbar

/** Horizontal placement of the AppTopBar title. */
enum class TitleGravity {
    START,
    CENTER,
    END,
}
