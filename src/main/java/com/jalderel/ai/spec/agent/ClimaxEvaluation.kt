/*
 * Holds one evaluation's timestamp, rank and total score, all nullable.
 */
package com.jalderel.ai.spec.agent

data class ClimaxEvaluation(val timestamp: Double? = null, val rank: Int? = null, val totalScore: Int? = null)
