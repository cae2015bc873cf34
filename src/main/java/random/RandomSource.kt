package random

import java.util.Random

/**
 * A Kotlin [kotlin.random.Random] backed by a java.util.Random that subclasses hand in through
 * [getImpl]; the constructor argument is not used.
 */
abstract class RandomSource(@Suppress("UNUSED_PARAMETER") unused: Int) : kotlin.random.Random() {
    abstract fun getImpl(): Random

    /** The top [bitCount] bits of the next int; zero bits give 0. */
    override fun nextBits(bitCount: Int): Int = getImpl().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)
}
