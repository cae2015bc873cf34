/*
 * Wraps an optional list of actions, null by default, not empty.
 */
package com.jalderel.ai.spec.agent

data class CopilotkitWrap(val actions: kotlin.collections.List<CopilotkitAction>? = null)
