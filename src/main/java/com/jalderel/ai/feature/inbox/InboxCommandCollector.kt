package com.jalderel.ai.feature.inbox

import android.content.Context
import com.jalderel.ai.R
import com.jalderel.ai.mvi.Command
import kotlinx.coroutines.flow.FlowCollector

/**
 * Handles commands emitted by the inbox store:
 * - [InboxCommand.FetchNotifications] → load notifications and merge the persisted read state.
 * - [InboxCommand.MarkRead] → persist read state + notify the service + ResultIntent.MarkedRead.
 */
class InboxCommandCollector(private val fragment: InboxFragment) : FlowCollector<Command> {

    /**
     * Results go back to the store through store.send instead of changing state directly.
     */
    override suspend fun emit(value: Command) {
        when (val command = value) {
            is InboxCommand.FetchNotifications -> {
                // Load persisted read IDs from SharedPreferences
                val prefs = fragment.requireContext().getSharedPreferences("inbox_prefs", Context.MODE_PRIVATE)
                // The read ids are read before the fetch starts. A MarkRead persisted while the
                // fetch is running is not in this snapshot.
                val readIds = prefs.getStringSet("read_notification_ids", emptySet()) ?: emptySet()

                val result = fragment.lazyHolder.value.fetchNotifications()
                // Persisted ids decide isRead outright. An item the service reports as read but
                // whose id is not stored becomes unread.
                result.onSuccess { items ->
                    // Merge read state: items with persisted read IDs are marked read
                    val merged = items.map { item ->
                        item.copy(isRead = readIds.contains(item.id))
                    }
                    fragment.store.send(InboxResultIntent.NotificationsLoaded(merged))
                }.onFailure { e ->
                    fragment.store.send(
                        InboxResultIntent.LoadFailed(
                            e.message ?: fragment.getString(R.string.inbox_load_failed),
                        ),
                    )
                }
            }
            is InboxCommand.MarkRead -> {
                // Persist read state to SharedPreferences
                val prefs = fragment.requireContext().getSharedPreferences("inbox_prefs", Context.MODE_PRIVATE)
                // The set returned by getStringSet must not be modified, so a copy is edited and
                // written back.
                val readIds = prefs.getStringSet("read_notification_ids", emptySet())?.toMutableSet()
                    ?: mutableSetOf()
                readIds.add(command.id)
                // apply writes asynchronously. Adding an id that is already present leaves the
                // stored set unchanged.
                prefs.edit().putStringSet("read_notification_ids", readIds).apply()

                fragment.lazyHolder.value.markAsRead(command.id)
                // MarkedRead is sent only after the service call returns.
                fragment.store.send(InboxResultIntent.MarkedRead(command.id))
            }
        }
    }
}
