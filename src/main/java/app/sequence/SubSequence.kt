/*
 * Wraps a sequence with validated start and end indexes. take and drop return new bounds over the
 * same source instead of stacking wrappers.
 */
package app.sequence

public class SubSequence<T>(
    public val sequence: Sequence<T>,
    public val startIndex: Int,
    public val endIndex: Int
) : Sequence<T>, SlicingSequence<T> {

    init {
        require(startIndex >= 0) { "startIndex should be non-negative, but is $startIndex" }
        require(endIndex >= 0) { "endIndex should be non-negative, but is $endIndex" }
        require(endIndex >= startIndex) { "endIndex should be not less than startIndex, but was $endIndex < $startIndex" }
    }

    override fun iterator(): Iterator<T> = SubSequenceIterator(this)

    /**
     * With start 2 and end 5, take(1) gives bounds 2..3 and take(3) or more returns this; drop(3)
     * or more gives EmptySequence.
     */
    override fun take(n: Int): Sequence<T> =
        if (n >= endIndex - startIndex) this else SubSequence(sequence, startIndex, startIndex + n)

    override fun drop(n: Int): Sequence<T> =
        if (n >= endIndex - startIndex) EmptySequence else SubSequence(sequence, startIndex + n, endIndex)
}
