/*
 * Holds an action's optional name, which defaults to null.
 */
package com.jalderel.ai.spec.agent

data class CopilotkitAction(val name: String? = null)
