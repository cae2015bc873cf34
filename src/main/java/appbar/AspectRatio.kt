package appbar

/** Horizontal placement of the AppTopBar title. */
enum class AspectRatio {
    START,
    CENTER,
    END,
}
