/*
 * Shares content to an optional platform and reports failure as a Result.
 */
package com.jalderel.ai.spec.share

interface ShareService {
    fun availablePlatforms(): List<SharePlatform>
    suspend fun share(content: ShareContent, platform: SharePlatform? = null): Result<Unit>
}
