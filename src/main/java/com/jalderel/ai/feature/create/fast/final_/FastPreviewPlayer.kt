package com.jalderel.ai.feature.create.fast.final_

/** The final preview's players under the name the preview view model creates them by (TickerRunnable kind 10 ticks them). */
internal typealias FastPreviewPlayer = FastAgentPresenterImpl
