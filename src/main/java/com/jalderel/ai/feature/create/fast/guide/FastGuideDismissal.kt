package com.jalderel.ai.feature.create.fast.guide

/** How the user left the fast-create guide. */
enum class FastGuideDismissal { DISMISSED }
