/*
 * Carries auto mode state: a nullable enabled flag, a pending flag and an optional error message.
 */
package com.jalderel.ai.feature.create.fast.agent

data class AutoChanged(
  val enabled: Boolean?,
  val pending: Boolean,
  val error: String?,
) : FastAgentListener
