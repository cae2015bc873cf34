package com.jalderel.ai.feature.create.fast.guide

/** Whether the fast-create guide is running; see [FastGuideUiState.isActive]. */
enum class FastGuideUiStatus { INACTIVE, ACTIVE }
