/*
 * Preview event for a failure, carrying the resolved and total counts and the identities that
 * failed.
 */
package com.jalderel.ai.feature.create.fast.final_

data class FastFinalFailedState(
  val resolved: Int,
  val total: Int,
  val failedIdentities: List<String>
) : FastFinalPreviewEvent {
  override fun toString(): String =
    "Failed(resolved=$resolved, total=$total, failedIdentities=$failedIdentities)"
}
