package androidx.appcompat.widget

/**
 * The chat list's streaming-text progress, shared by all its rows: the id of the part being faded
 * in ([partId]), the raw text shown for it last time ([lastText]) and the rendered length already
 * on screen ([renderedLength]).
 */
class StreamingTextAnimationState {
    @JvmField var renderedLength: Int = 0
    @JvmField var partId: String? = null
    @JvmField var lastText: Any? = ""
}
