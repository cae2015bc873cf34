/*
 * Immutable snapshot of the inbox screen's loading flags, notification list and error message,
 * with a derived unread count.
 */
package com.jalderel.ai.feature.inbox

import com.jalderel.ai.spec.notification.NotificationItem

data class InboxState(
    val isLoading: Boolean,
    val isRefreshing: Boolean,
    val notifications: List<NotificationItem>,
    val error: String?
) {
    val unreadCount: Int get() = notifications.count { !it.isRead }
}
