/*
 * Supplies a NotificationService on each call by resolving it from the inbox fragment's Koin
 * scope.
 */
package com.jalderel.ai.feature.inbox

import com.jalderel.ai.spec.notification.NotificationService
import org.koin.android.ext.android.getKoinScope
import org.koin.core.annotation.KoinInternalApi

/**
 * getKoinScope is flagged internal by Koin, so this opt-in is needed.
 */
@OptIn(KoinInternalApi::class)
class NotificationServiceProvider(
    private val fragment: InboxFragment,
) : () -> NotificationService {
    override fun invoke(): NotificationService {
        // Resolve the service from the fragment's Koin scope.
        return fragment.getKoinScope().get<NotificationService>()
    }
}
