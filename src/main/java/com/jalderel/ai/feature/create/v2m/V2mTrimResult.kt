package com.jalderel.ai.feature.create.v2m

import com.jalderel.ai.mvi.ResultIntent

/** V2M trim has no result intents; the empty marker keeps the MVI contract. */
sealed class V2mTrimResult : ResultIntent
