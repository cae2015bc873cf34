/*
 * Implements one DiffUtil item callback for many list types, with the integer mode fixed at
 * construction choosing the item class. Each method switches on that mode and casts items to the
 * class it names, so a list must hold only the type its mode expects or a ClassCastException
 * follows. Row identity uses a key field per type, and contents mostly use data-class equality.
 * Only modes 6 and 7 supply a change payload.
 */
package com.jalderel.ai.feature.create.onbeat.generation.stages

import androidx.recyclerview.widget.DiffUtil
import app.chat.items.ChatGenerateMessage as ChatMessage
import com.jalderel.ai.feature.create.onbeat.template.TemplateItem
import com.jalderel.ai.feature.discover.SongCard
import com.jalderel.ai.feature.discover.TemplateCard
import com.jalderel.ai.feature.discover.WorkCard
import com.jalderel.ai.feature.home.FeedItem
import com.jalderel.ai.feature.profile.settings.SettingsItem
import com.jalderel.ai.feature.profile.subscription.ProductItem
import com.jalderel.ai.spec.agent.preview.PacingItem
import com.jalderel.ai.spec.notification.NotificationItem
import com.jalderel.ai.ui.widgets.music.MusicItem
import com.jalderel.ai.ui.widgets.task.TaskItem
import app.quadavik.ui.ClipCardItem
import app.quadavik.ui.ReferenceCardItem
import app.quadavik.ui.SceneCardItem
import app.quadavik.ui.SegmentDisplayItem
import app.quadavik.ui.ShotRowItem
import app.quadavik.ui.StoryboardFrameItem

/** Item callback shared by several lists; [mode] selects which item type is compared. */
class MultiTypeDiffCallback<T : Any>(val mode: Int) : DiffUtil.ItemCallback<T>() {

    /**
     * DiffUtil calls this only for pairs that areItemsTheSame matched. Most modes use full
     * equality, but mode 2 compares just id, title, songName and thumbnailUrl, so a FeedItem that
     * differs in any other field counts as unchanged and its row is not rebound. Mode 0 compares
     * all four MusicSegment fields, so toggling selected rebinds that row.
     */
    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean = when (mode) {
        0 -> (oldItem as MusicSegment) == (newItem as MusicSegment)
        1 -> (oldItem as TemplateItem) == (newItem as TemplateItem)
        2 -> {
            val old = oldItem as FeedItem
            val new = newItem as FeedItem
            old.id == new.id && old.title == new.title && old.songName == new.songName && old.thumbnailUrl == new.thumbnailUrl
        }
        3 -> (oldItem as NotificationItem) == (newItem as NotificationItem)
        4 -> (oldItem as SettingsItem) == (newItem as SettingsItem)
        5 -> (oldItem as ProductItem) == (newItem as ProductItem)
        6 -> (oldItem as MusicItem) == (newItem as MusicItem)
        7 -> (oldItem as MusicItem) == (newItem as MusicItem)
        8 -> (oldItem as TaskItem) == (newItem as TaskItem)
        9 -> (oldItem as ClipCardItem) == (newItem as ClipCardItem)
        10 -> (oldItem as PacingItem) == (newItem as PacingItem)
        11 -> (oldItem as ReferenceCardItem) == (newItem as ReferenceCardItem)
        12 -> (oldItem as SceneCardItem) == (newItem as SceneCardItem)
        13 -> (oldItem as SegmentDisplayItem) == (newItem as SegmentDisplayItem)
        14 -> (oldItem as ShotRowItem) == (newItem as ShotRowItem)
        15 -> (oldItem as StoryboardFrameItem) == (newItem as StoryboardFrameItem)
        16 -> oldItem == newItem
        else -> (oldItem as ChatMessage) == (newItem as ChatMessage)
    }

    /**
     * Mode 4 keys on language, so two settings entries with the same language are treated as one
     * row. Modes 6 and 7 hold the same MusicItem type but key on id and uniqueKey respectively.
     * Any mode outside 0 to 16 falls to the chat-message branch.
     */
    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean = when (mode) {
        0 -> (oldItem as MusicSegment).index == (newItem as MusicSegment).index
        1 -> (oldItem as TemplateItem).id == (newItem as TemplateItem).id
        2 -> (oldItem as FeedItem).id == (newItem as FeedItem).id
        3 -> (oldItem as NotificationItem).id == (newItem as NotificationItem).id
        4 -> (oldItem as SettingsItem).language == (newItem as SettingsItem).language
        // Products are keyed by the nested product id, not the whole offering.
        5 -> (oldItem as ProductItem).offering.product.productId == (newItem as ProductItem).offering.product.productId
        6 -> (oldItem as MusicItem).id == (newItem as MusicItem).id
        7 -> (oldItem as MusicItem).uniqueKey == (newItem as MusicItem).uniqueKey
        8 -> (oldItem as TaskItem).taskId == (newItem as TaskItem).taskId
        9 -> (oldItem as ClipCardItem).id == (newItem as ClipCardItem).id
        10 -> (oldItem as PacingItem).segmentId == (newItem as PacingItem).segmentId
        11 -> (oldItem as ReferenceCardItem).id == (newItem as ReferenceCardItem).id
        12 -> (oldItem as SceneCardItem).id == (newItem as SceneCardItem).id
        13 -> (oldItem as SegmentDisplayItem).segmentId == (newItem as SegmentDisplayItem).segmentId
        14 -> (oldItem as ShotRowItem).id == (newItem as ShotRowItem).id
        15 -> (oldItem as StoryboardFrameItem).id == (newItem as StoryboardFrameItem).id
        16 -> {
            // Cards of different classes never match. An item of an unlisted class never matches
            // even itself, so DiffUtil removes and reinserts it instead of updating it in place.
            oldItem.javaClass == newItem.javaClass && when (oldItem) {
                is WorkCard -> oldItem.id == (newItem as WorkCard).id
                is SongCard -> oldItem.id == (newItem as SongCard).id
                is TemplateCard -> oldItem.id == (newItem as TemplateCard).id
                else -> false
            }
        }
        else -> (oldItem as ChatMessage).id == (newItem as ChatMessage).id
    }

    /**
     * Returns payload_duration when two music items differ only in durationMs, which holds when
     * the old item copied with the new duration equals the new one. For example, durationMs
     * changing from 0 to 185000 with all else equal gives the payload. A title change alongside it
     * yields null and a full rebind.
     */
    override fun getChangePayload(oldItem: T, newItem: T): Any? = when (mode) {
        6 -> {
            val old = oldItem as MusicItem
            val new = newItem as MusicItem
            if (old.durationMs != new.durationMs && old.copy(durationMs = new.durationMs) == new) {
                "payload_duration"
            } else null
        }
        7 -> {
            val old = oldItem as MusicItem
            val new = newItem as MusicItem
            if (old.durationMs != new.durationMs && old.copy(durationMs = new.durationMs) == new) {
                "payload_duration"
            } else null
        }
        else -> super.getChangePayload(oldItem, newItem)
    }
}
