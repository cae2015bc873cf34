/*
 * Fetches the reference generation service from the Koin scope tied to the given Android component
 * callbacks owner.
 */
package com.jalderel.ai.feature.create.fast.workspace

import android.content.ComponentCallbacks
import com.jalderel.ai.spec.fast.reference.FastReferenceGenerationService
import org.koin.android.ext.android.getKoinScope

internal fun provideReferenceService(owner: ComponentCallbacks): FastReferenceGenerationService =
    owner.getKoinScope().get<FastReferenceGenerationService>()
