/*
 * Sealed result-intent root with no subtypes; CreateHomeStore ignores all result intents.
 */
package com.jalderel.ai.feature.create

import com.jalderel.ai.mvi.ResultIntent

sealed class CreateHomeResultIntent : ResultIntent
