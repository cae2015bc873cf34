package androidx.appcompat.widget

/**
 * The chat list's streaming-text progress, shared by all its rows: the id of the part being faded
 * in ([c]), the raw text shown for it last time ([d]) and the rendered length already on screen
 * ([a]).
 */
class c0_2 {
    @JvmField var a: Int = 0
    @JvmField var c: String? = null
    @JvmField var d: Any? = ""
}
