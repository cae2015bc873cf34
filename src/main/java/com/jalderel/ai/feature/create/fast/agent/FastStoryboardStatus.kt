/*
 * Decides whether an activity part reports a finished storyboard. Its normalized name must be a
 * storyboard element, and its trimmed, lowercased status must be one of the completed values.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastMessagePart

fun FastMessagePart.Activity.isStoryboardDone(): Boolean {
  // For example, " Storyboard-Frames " becomes "storyboard_frames". A null rawStatus gives null,
  // which is not in the set, so the result is false.
  val normalizedElement = name.trim().lowercase().replace('-', '_').replace(' ', '_')
  return FastStoryboardStatus.storyboardElements.contains(normalizedElement) &&
    rawStatus?.trim()?.lowercase() in FastStoryboardStatus.completedStatuses
}

object FastStoryboardStatus {
  val storyboardElements = setOf("storyboard", "storyboard_frames")
  val completedStatuses = setOf("complete", "completed", "done", "approved")

  fun isStoryboardDone(part: FastMessagePart.Activity): Boolean = part.isStoryboardDone()
}
