/*
 * Pairs a boolean flag with a LoadScope and returns both unchanged.
 */
package com.jalderel.ai.sync.internal

import com.jalderel.ai.cache.LoadScope

internal suspend fun flagStateLambda(flag: Boolean, scope: LoadScope): Pair<Boolean, LoadScope> = flag to scope
