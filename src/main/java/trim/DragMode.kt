package trim

/** What a touch on the trim editor is dragging. */
enum class DragMode {
    NONE,
    LEFT_HANDLE,
    RIGHT_HANDLE,
    WHOLE_RANGE,
}
