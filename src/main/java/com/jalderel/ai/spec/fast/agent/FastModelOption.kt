/*
 * Describes a model choice with an id, a label, optional credits and an enabled flag;
 * averageCredits defaults to null and isCurrent to false.
 */
package com.jalderel.ai.spec.fast.agent

data class FastModelOption(
    val id: String,
    val label: String,
    val credits: Int?,
    val enabled: Boolean,
    val averageCredits: Double? = null,
    val isCurrent: Boolean = false,
)
