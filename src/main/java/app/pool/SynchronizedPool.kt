package app.pool

/**
 * A thread-safe extension of [SimplePool].
 *
 * @param T The pooled type.
 */
class SynchronizedPool<T>(maxPoolSize: Int) : SimplePool<T>(maxPoolSize) {
    /**
     * acquire and release share this lock, so size and the slots change together.
     */
    private val lock = Any()

    override fun acquire(): T? {
        synchronized(lock) {
            return super.acquire()
        }
    }

    override fun tryRelease(instance: T): Boolean {
        synchronized(lock) {
            return super.tryRelease(instance)
        }
    }

}
