package com.jalderel.ai.feature.create.fast.agent

/** Title and per-status string resources of an agent activity. */
data class FastAgentCopyVariants(
  val titleRes: Int,
  /**
   * String ids chosen by run status; all four ids take part in equality and hash.
   */
  val runningRes: Int,
  val completeRes: Int,
  val failedRes: Int,
) {
  override fun toString(): String =
      "CopyVariants(titleRes=$titleRes, running=$runningRes, complete=$completeRes, failed=$failedRes)"
}
