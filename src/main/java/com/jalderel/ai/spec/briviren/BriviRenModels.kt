/*
 * String constants naming the agent scheme, type, workflow and library target.
 */
package com.jalderel.ai.spec.briviren

const val AGENT_SCHEME: String = "photo-karaoke"

const val AGENT_TYPE: String = "briviRen"

const val WORKFLOW: String = "photo-karaoke"

const val LIBRARY_TARGET: String = "ai-video"
