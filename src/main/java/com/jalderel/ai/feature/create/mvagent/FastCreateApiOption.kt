package com.jalderel.ai.feature.create.mvagent

/** Option values the fast create API accepts, in their wire form. */
object FastCreateApiOption {
    val aspectRatios: Set<String> = AspectRatio.entries.map { it.value }.toSet()
    val resolutions: Set<String> = MvResolution.entries.map { it.value }.toSet()
}
