package callbacks

/**
 * A handle whose posted callbacks reach [receiver] with their code and payload.
 */
class CallbackHandle(val receiver: CallbackReceiver)

fun interface CallbackReceiver {
    fun dispatch(code: Int, payload: Any?)
}
