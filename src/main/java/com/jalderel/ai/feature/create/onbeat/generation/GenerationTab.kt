package com.jalderel.ai.feature.create.onbeat.generation

/** The two tabs of the OnBeat generation screen: the agent chat and the stage preview. */
enum class GenerationTab { Chat, Preview }
