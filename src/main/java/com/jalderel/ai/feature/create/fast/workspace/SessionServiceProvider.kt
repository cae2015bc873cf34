/*
 * Supplies a SessionService on each call by resolving it from the fragment's Koin scope, so the
 * lookup happens when invoked rather than when constructed.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope

class SessionServiceProvider(
    private val fragment: FastWorkspaceHostFragment,
) : () -> SessionService {
    override fun invoke(): SessionService = fragment.getKoinScope().get()
}
