package listeners

/**
 * One registered listener. A released holder gets no more events; [flags] collects the codes of
 * the events it was sent, and [invoked] records that one was sent.
 */
class ListenerHolder(val listener: Any?) {
    val flags: MutableSet<Int> = mutableSetOf()
    @Volatile var invoked = false
    @Volatile var released = false
}
