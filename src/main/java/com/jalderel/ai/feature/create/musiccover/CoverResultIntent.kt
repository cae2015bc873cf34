/*
 * Sealed root for the music cover screen's result intents.
 */
package com.jalderel.ai.feature.create.musiccover

import com.jalderel.ai.mvi.ResultIntent

sealed class CoverResultIntent : ResultIntent
