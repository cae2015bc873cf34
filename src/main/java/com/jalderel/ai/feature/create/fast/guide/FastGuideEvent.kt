package com.jalderel.ai.feature.create.fast.guide

/** Events that update the fast-create guide state (for example [FastGuideStatusSynced]). */
sealed interface FastGuideEvent
