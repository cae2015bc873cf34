package badge

import kotlinx.coroutines.flow.MutableStateFlow

/** Count of push messages that arrived while the inbox tab was not showing. */
object InboxBadge {
    val unreadCount = MutableStateFlow(0)
}
