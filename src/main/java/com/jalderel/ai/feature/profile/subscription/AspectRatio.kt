package com.jalderel.ai.feature.profile.subscription

/** The billing period shown by the subscription screen's tabs: yearly is tab 0, monthly tab 1. */
enum class AspectRatio { YEARLY, MONTHLY }
