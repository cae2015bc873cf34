/*
 * Reports whether a thread exists, along with its message strings and optional state.
 */
package com.jalderel.ai.spec.agent

data class LoadAgentStateResult(
    val threadExists: Boolean,
    val messages: List<String>,
    val state: StateMessage?,
)
