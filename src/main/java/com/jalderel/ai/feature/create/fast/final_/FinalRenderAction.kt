package com.jalderel.ai.feature.create.fast.final_

/** What a pending render-triggered download does with the latest render state. */
internal enum class FinalRenderAction { WAIT, DOWNLOAD, FAIL }
