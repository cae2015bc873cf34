/*
 * Returns the first element of a pair from a suspending function.
 */
package com.jalderel.ai.sync.internal

internal suspend fun <A, B> pairFirstSuspendLambda(pair: Pair<A, B>): A = pair.first
