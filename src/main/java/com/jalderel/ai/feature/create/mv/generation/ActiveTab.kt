package com.jalderel.ai.feature.create.mv.generation

/** Tabs of the MV generation screen, in pager order. */
enum class ActiveTab {
    Chat,
    Preview,
}
