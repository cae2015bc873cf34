/*
 * A listener event that says whether the target with the given id is locked.
 */
package com.jalderel.ai.feature.create.fast.agent

data class TargetLocked(val targetId: String, val locked: Boolean) : FastAgentListener
