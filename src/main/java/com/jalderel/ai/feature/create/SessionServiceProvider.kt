/*
 * Supplies SessionService on demand from the fragment's Koin scope, looking it up again on each
 * call rather than holding it.
 */
package com.jalderel.ai.feature.create

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope

class SessionServiceProvider(private val fragment: CreateHomeFragment) : () -> SessionService {
    override fun invoke(): SessionService {
        // 通过 Fragment 的 Koin 作用域获取 SessionService
        return fragment.getKoinScope().get<SessionService>()
    }
}
