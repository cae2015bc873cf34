package app.quadavik.ui

/**
 * Load state of one generation artifact (a stage's result): nothing yet, or its value.
 */
sealed class ClipSelectionState<out T> {
    /** No result yet. */
    data object Empty : ClipSelectionState<Nothing>()

    /** A result has arrived; the stage views match it as [SuccessState]. */
    class Some<out T>(value: T) : SuccessState<T>(value)
}

/** A stage result that has arrived, with its [data]. */
open class SuccessState<out T>(val data: T) : ClipSelectionState<T>() {
    val value: T get() = data
    val video: T get() = data

    override fun equals(other: Any?): Boolean = other is SuccessState<*> && other.data == data

    override fun hashCode(): Int = data?.hashCode() ?: 0
}
