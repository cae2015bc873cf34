package com.jalderel.ai.spec.agent

/**
 * 一项执行计划条目。
 */
data class PlanItem(
    val id: String,
    val status: String,
    val taskName: String,
    val displayTaskName: String? = null,
    val outputs: String,
    val needsHitlApproval: Boolean,
    val nodeToCall: String,
)
