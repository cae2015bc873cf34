package com.jalderel.ai.feature.create.mvagent

/** Generation model modes of the MV agent; CUSTOM lets the user pick image and video models. */
enum class MvAgentMode {
    FAST, STUDIO, DEFAULT, CUSTOM;

    fun label(): String = name.lowercase().replaceFirstChar { it.uppercase() }
}
