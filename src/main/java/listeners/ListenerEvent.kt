package listeners

/** An event handed to each registered listener in turn. */
fun interface ListenerEvent {
    fun invoke(listener: Any?)
}
