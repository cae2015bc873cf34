/*
 * Resolves a SessionService from the fragment's Koin scope again on every call, without caching
 * it.
 */
package com.jalderel.ai.feature.create.mvagent.character

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope

internal fun FastReferenceAssetPickerDialogFragment.sessionService(): SessionService = getKoinScope().get()
