/*
 * Work the inbox store requests: loading the notifications, or marking one of them read by id.
 */
package com.jalderel.ai.feature.inbox

import com.jalderel.ai.mvi.Command

sealed class InboxCommand : Command {
    data object FetchNotifications : InboxCommand()

    data class MarkRead(val id: String) : InboxCommand()
}
