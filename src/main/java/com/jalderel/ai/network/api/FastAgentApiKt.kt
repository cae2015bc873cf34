package com.jalderel.ai.network.api

/** Default number of thread messages requested by [FastAgentApi.getMessages]. */
internal const val FAST_AGENT_MESSAGES_LIMIT: Int = 200
