@file:JvmName("t")

package kotlin.jvm.internal

import java.util.Arrays

/**
 * This single empty array is shared by every empty result, so callers must not expect a fresh
 * instance.
 */
@JvmField
val a: Array<Any?> = arrayOfNulls<Any>(0)

fun a(array: Array<Any?>) = androidx.collection.q0(array)

/**
 * Copies the elements of [collection] into a new array.
 * The array grows by half when the iterator yields more elements than the reported size,
 * and is trimmed when it yields fewer.
 */
fun b(collection: Collection<*>): Array<Any?> {
    val size = collection.size
    if (size == 0) {
        return a
    }
    val iterator = collection.iterator()
    // The size can be nonzero while the iterator yields nothing, for example when the collection
    // changes concurrently.
    if (!iterator.hasNext()) {
        return a
    }
    var result = arrayOfNulls<Any>(size)
    var i = 0
    while (true) {
        val next = i + 1
        result[i] = iterator.next()
        if (next >= result.size) {
            if (!iterator.hasNext()) {
                return result
            }
            // Grows by about half. For example, next = 10 gives (31 ushr 1) = 15. ushr keeps the
            // value positive when next * 3 overflows Int.
            var newSize = (next * 3 + 1) ushr 1
            // If growth overflows or does not increase the size, it is capped at 2147483645. At
            // that cap, OutOfMemoryError is thrown.
            if (newSize <= next) {
                newSize = 2147483645
                if (next >= 2147483645) {
                    throw OutOfMemoryError()
                }
            }
            result = Arrays.copyOf(result, newSize)
        } else if (!iterator.hasNext()) {
            // Trims the array to the number of elements actually read.
            return Arrays.copyOf(result, next)
        }
        i = next
    }
}

/**
 * Copies the elements of [collection] into [array] when it is large enough, else into a new
 * array of the same component type. A slot after the last element of [array] is set to `null`.
 */
@Suppress("UNCHECKED_CAST")
fun c(collection: Collection<*>, array: Array<Any?>): Array<Any?> {
    val size = collection.size
    var i = 0
    if (size == 0) {
        if (array.size > 0) {
            // Per the Collection.toArray(T[]) contract, null marks the end of the elements.
            array[0] = null
            return array
        }
    } else {
        val iterator = collection.iterator()
        if (iterator.hasNext()) {
            var result: Array<Any?> =
                if (size <= array.size) {
                    array
                } else {
                    // The new array keeps the component type of the given array.
                    java.lang.reflect.Array.newInstance(array.javaClass.componentType, size) as Array<Any?>
                }
            while (true) {
                val next = i + 1
                result[i] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    var newSize = (next * 3 + 1) ushr 1
                    if (newSize <= next) {
                        newSize = 2147483645
                        if (next >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    if (result === array) {
                        // Here next < array.size, so this slot exists and is nulled as the end
                        // marker.
                        array[next] = null
                        return array
                    }
                    return Arrays.copyOf(result, next)
                }
                i = next
            }
        }
        // Reached when the size was nonzero but the iterator yielded nothing.
        if (array.size > 0) {
            array[0] = null
        }
    }
    return array
}
