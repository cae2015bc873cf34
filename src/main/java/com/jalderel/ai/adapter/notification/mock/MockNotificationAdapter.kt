/*
 * Stands in for a notification backend with fixed notifications, banners and popups, each returned
 * as a successful Result after a short coroutine delay. Read state lives only in an in-memory set
 * held by the instance. Both markAsRead and markRead add to that set, and getReadIds reads it
 * back.
 */
package com.jalderel.ai.adapter.notification.mock

import com.jalderel.ai.spec.notification.BannerItem
import com.jalderel.ai.spec.notification.NotificationItem
import com.jalderel.ai.spec.notification.NotificationService
import com.jalderel.ai.spec.notification.PopupItem

class MockNotificationAdapter : NotificationService {
    /**
     * Shared by markAsRead and markRead. Marking the same id twice leaves one entry. The set is
     * lost when the instance is discarded.
     */
    private val readIds = mutableSetOf<String>()

    override suspend fun fetchNotifications(): Result<List<NotificationItem>> {
        // Suspends the coroutine without blocking its thread, so callers see 800 ms of simulated
        // latency.
        kotlinx.coroutines.delay(800L)
        // publishedAt is 1 h, 24 h and 48 h before the call. isRead is fixed per item and does not
        // follow readIds.
        return Result.success(listOf(
            NotificationItem(id = "notif_1", title = "Your MV is ready!",
                body = "Click to view your generated MV.",
                thumbnailUrl = null, imageUrl = null, summary = "Download and share your creation now!",
                ctaText = "View MV", ctaLink = null, publishedAt = System.currentTimeMillis() - 3600000L, isRead = false),
            NotificationItem(id = "notif_2", title = "New feature: Expert mode",
                body = "v2 Expert mode is now available.",
                thumbnailUrl = null, imageUrl = null, summary = "Try the new Expert mode for higher quality results.",
                ctaText = "Try Now", ctaLink = null, publishedAt = System.currentTimeMillis() - 86400000L, isRead = true),
            NotificationItem(id = "notif_3", title = "Weekly credits refresh",
                body = "Your weekly credits have been added.",
                thumbnailUrl = null, imageUrl = null, summary = "Check your credits balance in Profile.",
                ctaText = null, ctaLink = null, publishedAt = System.currentTimeMillis() - 172800000L, isRead = true),
        ))
    }

    override suspend fun markAsRead(id: String) { readIds.add(id) }
    /**
     * toSet returns a copy, so ids marked later do not show up in a set already handed out.
     */
    override suspend fun getReadIds(): Set<String> = readIds.toSet()

    override suspend fun listBanners(): Result<List<BannerItem>> {
        kotlinx.coroutines.delay(500L)
        // now is read once so that every start and end time uses the same base. banner_1 runs from
        // 1 h before now to 7 × 86400000 = 604800000 ms after it. The Int products (up to
        // 1209600000 for 14 days) fit in Int before being added to the Long.
        val now = System.currentTimeMillis()
        return Result.success(listOf(
            BannerItem("banner_1", "Try Expert Mode — 2x quality", "Upgrade", "https://app.example/upgrade", now - 3600000L, now + 7 * 86400000L, 1),
            BannerItem("banner_2", "New: Onbeat feature launched!", "Explore", "https://app.example/onbeat", now - 86400000L, now + 14 * 86400000L, 0),
        ))
    }

    override suspend fun listPopups(scene: String): Result<List<PopupItem>> {
        kotlinx.coroutines.delay(400L)
        // The scene argument is copied into the popup unchanged, so every scene gets this same
        // single popup.
        return Result.success(listOf(
            PopupItem(
                "popup_1", scene, "image-hero", "Unlock Expert Mode",
                "Higher quality, faster results",
                "Expert mode uses advanced AI models to generate stunning 1080p MV.",
                "https://picsum.photos/seed/popup1/480/270",
                "Upgrade Now", "https://app.example/upgrade",
                "Maybe Later", null,
            ),
        ))
    }
    /**
     * Has the same effect as markAsRead but wraps it in a Result that is always a success.
     */
    override suspend fun markRead(id: String): Result<Unit> {
        readIds.add(id)
        return Result.success(Unit)
    }
}
