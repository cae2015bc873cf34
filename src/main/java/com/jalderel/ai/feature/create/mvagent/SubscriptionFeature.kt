package com.jalderel.ai.feature.create.mvagent

/** What a Pro subscription is asked for; the create hub picks its message by this order. */
enum class SubscriptionFeature { WATERMARK, CUSTOM, PUBLIC }
