/*
 * Pairs an optional video climax time with an optional evaluation list.
 */
package com.jalderel.ai.spec.agent

data class ClimaxEvaluationResult(val videoClimaxTime: Double? = null, val evaluations: kotlin.collections.List<ClimaxEvaluation>? = null)
