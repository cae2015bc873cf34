/*
 * Suspend contract for notifications, banners and scene-filtered popups; most calls return Result,
 * but markAsRead returns nothing.
 */
package com.jalderel.ai.spec.notification

interface NotificationService {
    suspend fun fetchNotifications(): Result<List<NotificationItem>>
    suspend fun markAsRead(id: String)
    suspend fun getReadIds(): Set<String>
    suspend fun listBanners(): Result<List<BannerItem>>
    suspend fun listPopups(scene: String): Result<List<PopupItem>>
    suspend fun markRead(id: String): Result<Unit>
}
