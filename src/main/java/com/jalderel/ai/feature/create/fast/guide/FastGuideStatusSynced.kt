/*
 * Carries one FastGuideStatus as a guide event, printed as StatusSynced(status=...).
 */
package com.jalderel.ai.feature.create.fast.guide

import com.jalderel.ai.spec.fast.guide.FastGuideStatus

data class FastGuideStatusSynced(val status: FastGuideStatus) : FastGuideEvent {
    override fun toString(): String = "StatusSynced(status=$status)"
}
