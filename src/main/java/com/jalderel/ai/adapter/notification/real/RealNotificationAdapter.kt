/*
 * Turns the responses of NotificationApi into domain notifications, popups and banners, each
 * wrapped in a Result. The three fetch methods share one pattern: call the API, then accept the
 * data only when the response is marked successful and its data is non-null. Otherwise they return
 * an AppError.Server carrying the response code. Thrown errors become AppError subtypes, except
 * cancellation, which is rethrown. On success, private extension functions map the DTOs to domain
 * items. Read state lives only in an in-memory set, which markRead and markAsRead fill and
 * getReadIds reads; fetched notifications never consult it.
 */
package com.jalderel.ai.adapter.notification.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.NotificationApi
import com.jalderel.ai.network.api.dto.PopupReqDto
import com.jalderel.ai.spec.notification.NotificationItem
import com.jalderel.ai.spec.notification.NotificationService
import com.jalderel.ai.spec.notification.BannerItem
import com.jalderel.ai.spec.notification.PopupItem
import com.jalderel.ai.network.api.dto.FeedItemDto
import com.jalderel.ai.network.api.dto.BannerDto
import com.jalderel.ai.network.api.dto.PopupDto
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * [NotificationService] implementation backed by [NotificationApi].
 */
class RealNotificationAdapter(
    private val api: NotificationApi,
) : NotificationService {

    /** In-memory read tracking */
    private val readIds = mutableSetOf<String>()

    /**
     * A response marked successful but carrying null data fails with the response code and "Empty
     * response data". A failed response fails with its own message, or "Request failed" when that
     * is null.
     */
    override suspend fun fetchNotifications(): Result<List<NotificationItem>> {
        val result: Result<List<FeedItemDto>> = try {
            val response = api.listAiFeeds()
            if (response.isSuccess) {
                val data = response.data
                if (data != null) {
                    Result.success(data)
                } else {
                    Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
                }
            } else {
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        // Result.map converts only the success list; a failure passes through unchanged.
        return result.map { list -> list.map { it.toDomain() } }
    }

    /**
     * Set semantics make repeated calls with the same id harmless, and the result is always
     * success.
     */
    override suspend fun markRead(id: String): Result<Unit> {
        readIds.add(id)
        return Result.success(Unit)
    }

    /**
     * toSet returns a new set, so callers get a snapshot that later marks do not change.
     */
    override suspend fun getReadIds(): Set<String> = readIds.toSet()

    override suspend fun listPopups(scene: String): Result<List<PopupItem>> {
        val result: Result<List<PopupDto>> = try {
            // The scene string is sent inside the request body.
            val response = api.listAiPopups(PopupReqDto(scene))
            if (response.isSuccess) {
                val data = response.data
                if (data != null) {
                    Result.success(data)
                } else {
                    Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
                }
            } else {
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        return result.map { list -> list.map { it.toDomain() } }
    }

    /**
     * Writes to the same set as markRead but returns no Result.
     */
    override suspend fun markAsRead(id: String) {
        readIds.add(id)
    }

    override suspend fun listBanners(): Result<List<BannerItem>> {
        val result: Result<List<BannerDto>> = try {
            val response = api.listAiBanners()
            if (response.isSuccess) {
                val data = response.data
                if (data != null) {
                    Result.success(data)
                } else {
                    Result.failure(AppError.Server(response.code.toString(), "Empty response data"))
                }
            } else {
                Result.failure(AppError.Server(response.code.toString(), response.message ?: "Request failed"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        // The index gives a banner without an id a synthetic id based on its position. For
        // example, the third banner with a null id becomes "synth_banner_2", so that id changes if
        // the server reorders the list.
        return result.map { list -> list.mapIndexed { index, dto -> dto.toDomain(index) } }
    }
}

/**
 * The numeric id is converted to a string, and content, ctaUrl and publishTime are renamed to
 * body, ctaLink and publishedAt.
 */
private fun FeedItemDto.toDomain() = NotificationItem(
    id = id.toString(),
    title = title,
    summary = summary,
    thumbnailUrl = thumbnailUrl,
    imageUrl = imageUrl,
    body = content,
    ctaText = ctaText,
    ctaLink = ctaUrl,
    publishedAt = publishTime,
    // new items start unread
    isRead = false,
)

/**
 * A field-for-field copy with no renaming or conversion.
 */
private fun PopupDto.toDomain() = PopupItem(
    id = id,
    scene = scene,
    layout = layout,
    title = title,
    subtitle = subtitle,
    body = body,
    imageUrl = imageUrl,
    primaryCtaText = primaryCtaText,
    primaryCtaUrl = primaryCtaUrl,
    secondaryCtaText = secondaryCtaText,
    secondaryCtaUrl = secondaryCtaUrl,
)

/** id 为空时用 synth_banner_{index} 兜底 */
private fun BannerDto.toDomain(index: Int) = BannerItem(
    id = id?.toString() ?: "synth_banner_$index",
    text = text,
    ctaText = ctaText,
    ctaUrl = ctaUrl,
    startTime = startTime,
    endTime = endTime,
    type = type,
)
