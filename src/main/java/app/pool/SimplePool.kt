package app.pool

import androidx.constraintlayout.core.ArrayRow as Row

/**
 * A simple non-synchronized pool of objects.
 *
 * @param T The pooled type.
 */
open class SimplePool<T>(maxPoolSize: Int) {
    private val pool: Array<Any?>
    private var size = 0

    init {
        require(maxPoolSize > 0) { "The max pool size must be > 0" }
        pool = arrayOfNulls(maxPoolSize)
    }

    /** Creates a pool that holds up to 256 objects. */
    constructor() : this(256)

    /**
     * Hands out the most recently released object first. Returns null when empty, so callers
     * create their own.
     */
    open fun acquire(): T? {
        if (size > 0) {
            val lastPooledIndex = --size
            val instance = pool[lastPooledIndex] as T
            pool[lastPooledIndex] = null
            return instance
        }
        return null
    }

    /** Adds [row] without checking whether it is already in the pool. */
    fun put(row: Row) {
        // When the pool is full, the row is dropped silently.
        if (size < pool.size) {
            pool[size] = row
            size++
        }
    }

    open fun tryRelease(instance: T): Boolean {
        var alreadyInPool = false
        // This is a linear identity scan, so a release costs O(size). Releasing the same object
        // twice throws IllegalStateException.
        for (i in 0 until size) {
            if (pool[i] === instance) {
                alreadyInPool = true
                break
            }
        }
        check(!alreadyInPool) { "Already in the pool!" }
        // Returns false when full, and the caller keeps the instance.
        if (size < pool.size) {
            pool[size++] = instance
            return true
        }
        return false
    }
}
