package com.jalderel.ai.feature.create.fast.final_

/** Load events of the final preview ([FastFinalReadyState], [FastFinalFailedState], ...). */
sealed interface FastFinalPreviewEvent
