package com.jalderel.ai.network.api.dto

/**
 * Fast-Agent chat 协议常量：舞蹈任务的 kind 与多任务策略。
 */
const val FAST_AGENT_DANCE_KIND = "dance"
/**
 * Protocol string compared as-is, so keep its exact spelling and case.
 */
const val FAST_AGENT_MULTITASK_STRATEGY = "enqueue"
