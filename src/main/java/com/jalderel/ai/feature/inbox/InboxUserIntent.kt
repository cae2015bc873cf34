package com.jalderel.ai.feature.inbox

import com.jalderel.ai.mvi.UserIntent
import com.jalderel.ai.spec.notification.NotificationItem

/**
 * User intents for the Inbox store.
 */
sealed class InboxUserIntent : UserIntent {
    /** Load notifications. */
    data object LoadNotifications : InboxUserIntent()

    /** Pull-to-refresh trigger. */
    data object Refresh : InboxUserIntent()

    /** User tapped on a notification row. */
    data class ClickNotification(val item: NotificationItem) : InboxUserIntent()
}
