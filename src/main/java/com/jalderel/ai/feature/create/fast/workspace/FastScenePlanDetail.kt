/*
 * Immutable label and value pair; data class gives structural equality.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastScenePlanDetail(
    val label: String,
    val value: String
)
