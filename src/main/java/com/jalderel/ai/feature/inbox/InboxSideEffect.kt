/*
 * One-off events the inbox fragment acts on: opening a notification's detail, or showing an error
 * toast.
 */
package com.jalderel.ai.feature.inbox

import com.jalderel.ai.mvi.SideEffect
import com.jalderel.ai.spec.notification.NotificationItem

sealed class InboxSideEffect : SideEffect {
    data class NavigateToDetail(val item: NotificationItem) : InboxSideEffect()

    data class ShowError(val message: String) : InboxSideEffect()
}
