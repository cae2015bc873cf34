/*
 * Carries a set of attachment ids as a FastAgentListener value, so repeated ids collapse.
 */
package com.jalderel.ai.feature.create.fast.agent

data class AttachmentsConsumed(val ids: Set<String>) : FastAgentListener
