package app.sequence

import androidx.core.view.e0_2

public class TransformingSequence<T, R>(
    public val sequence: Sequence<T>,
    public val transformer: (T) -> R,
    public val mode: Int
) : Sequence<R> {
    // mode 0 iterates as a filter with a predicate, any other mode maps with the transformer
    override fun iterator(): Iterator<R> = when (mode) {
        0 -> FilteringSequenceIterator(this)
        else -> e0_2(this)
    }
}
