package com.jalderel.ai.feature.create.fast.final_

/** Download progress of the raw preview: [completed] of [total] distinct assets are done (fetched or failed). */
data class FastFinalRawLoadingEvent(val completed: Int, val total: Int) : FastFinalPreviewEvent
