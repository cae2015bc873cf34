/*
 * Gives the host fragment a factory that looks up FastFinalRenderService in its Koin scope on
 * every call.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.final_.FastFinalRenderService
import org.koin.android.ext.android.getKoinScope

fun FastWorkspaceHostFragment.renderServiceProvider(): () -> FastFinalRenderService =
    {
        getKoinScope().get()
    }
