/*
 * Results the inbox store reduces: the loaded notifications, a load failure message, or the id of
 * a notification now marked read.
 */
package com.jalderel.ai.feature.inbox

import com.jalderel.ai.mvi.ResultIntent
import com.jalderel.ai.spec.notification.NotificationItem

sealed class InboxResultIntent : ResultIntent {
    data class NotificationsLoaded(val items: List<NotificationItem>) : InboxResultIntent()

    data class LoadFailed(val error: String) : InboxResultIntent()

    data class MarkedRead(val id: String) : InboxResultIntent()
}
