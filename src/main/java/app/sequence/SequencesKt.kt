/*
 * Lazy sequence helpers: filter, mapNotNull, map and take only wrap the source in new sequence
 * objects. joinToString, firstOrNull and toList are the calls that pull elements, by iterating.
 */
package app.sequence

import kotlin.text.m_2

public fun <T> Sequence<T>.filter(predicate: (T) -> Boolean): FilteringSequence {
    return FilteringSequence(this, true, predicate)
}

public fun <T, R> Sequence<T>.mapNotNull(transform: (T) -> R?): FilteringSequence {
    // drops the null results
    return FilteringSequence(map(transform), false, { element: R? -> element == null })
}

/**
 * A separator goes before every element after the first, so elements a, b, c joined with ", " get
 * two separators.
 */
public fun <T> Sequence<T>.joinToString(separator: String): String {
    val buffer = StringBuilder()
    buffer.append("")
    var count = 0
    for (element in this) {
        if (++count > 1) buffer.append(separator)
        m_2.a(buffer, element, null)
    }
    buffer.append("")
    return buffer.toString()
}

public fun FilteringSequence.firstOrNull(): Any? {
    val iterator = FilteringSequenceIterator(this)
    if (!iterator.hasNext()) return null
    return iterator.next()
}

public fun <T> Sequence<T>.take(n: Int): Sequence<T> {
    require(n >= 0) { "Requested element count $n is less than zero." }
    // When n is 0, EmptySequence is returned without touching the source. A SlicingSequence
    // narrows its own bounds instead of being wrapped.
    @Suppress("UNCHECKED_CAST")
    return if (n == 0) EmptySequence else when (this) {
        is SlicingSequence<*> -> (this as SlicingSequence<T>).take(n)
        else -> TakeSequence(this, n, 1)
    }
}

public fun <T, R> Sequence<T>.map(transform: (T) -> R): TransformingSequence<T, R> {
    return TransformingSequence(this, transform, 1)
}

public fun <T> Sequence<T>.toList(): List<T> {
    val iterator = iterator()
    // Empty and single-element sequences return before any ArrayList is allocated.
    if (!iterator.hasNext()) return emptyList()
    val first = iterator.next()
    if (!iterator.hasNext()) return listOf(first)
    val list = ArrayList<T>()
    list.add(first)
    while (iterator.hasNext()) {
        list.add(iterator.next())
    }
    return list
}
