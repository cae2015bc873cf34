package com.jalderel.ai.feature.create.fast.agent

/** How chat markdown is set: a user's message, an agent's message, or its thinking text. */
enum class FastAgentMarkdownAppearance { USER, MESSAGE, THINKING }

typealias ListRowHolder = FastAgentMarkdownAppearance
