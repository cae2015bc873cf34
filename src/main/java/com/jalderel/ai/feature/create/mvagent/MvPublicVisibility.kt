package com.jalderel.ai.feature.create.mvagent

/** Works without a Pro plan are always public; a Pro user's choice stands. */
object MvPublicVisibility {
    fun resolve(isPro: Boolean, requestedPublic: Boolean): Boolean = !isPro || requestedPublic
}
