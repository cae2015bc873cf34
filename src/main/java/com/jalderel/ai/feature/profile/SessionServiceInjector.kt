/*
 * Looks up the SessionService in the fragment's Koin scope anew each time this producer is
 * invoked.
 */
package com.jalderel.ai.feature.profile

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope

class SessionServiceInjector(
    private val fragment: ProfileFragment,
) : () -> SessionService {
    override fun invoke(): SessionService {
        return fragment.getKoinScope().get()
    }
}
