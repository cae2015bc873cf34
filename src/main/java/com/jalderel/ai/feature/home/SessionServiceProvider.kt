/*
 * Resolves a SessionService from the fragment's Koin scope on every invocation, so the lookup
 * happens when it is called, not when it is constructed.
 */
package com.jalderel.ai.feature.home

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

@OptIn(KoinInternalApi::class)
class SessionServiceProvider(private val fragment: HomeFragment) : Function0<SessionService> {
    override fun invoke(): SessionService = fragment.getKoinScope().get()
}
