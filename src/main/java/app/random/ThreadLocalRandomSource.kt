/*
 * A random source that delegates each call to the calling thread's ThreadLocalRandom.
 */
package app.random

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import random.RandomSource

/** ThreadLocalRandom 기반 난수입니다. */
class ThreadLocalRandomSource : RandomSource {
    constructor() : super(0)

    constructor(i: Int) : super(0)

    /**
     * from is inclusive and until is exclusive. It throws if from >= until.
     */
    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    override fun getImpl(): Random = ThreadLocalRandom.current()

}
