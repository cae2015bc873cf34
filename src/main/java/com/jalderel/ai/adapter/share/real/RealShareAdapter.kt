/*
 * Opens the Android system share sheet. share maps a null platform to SYSTEM and runs inside
 * runCatching, so an exception such as a failed startActivity returns as a failed Result.
 * shareViaSystem packs text and an optional media stream into an ACTION_SEND chooser.
 */
package com.jalderel.ai.adapter.share.real

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.jalderel.ai.spec.share.ShareContent
import com.jalderel.ai.spec.share.SharePlatform
import com.jalderel.ai.spec.share.ShareService

/**
 * 系统分享适配器。用 Android 原生 [Intent.ACTION_SEND] 打开系统分享面板。
 */
class RealShareAdapter(
    private val context: Context,
) : ShareService {

    override fun availablePlatforms(): List<SharePlatform> =
        listOf(SharePlatform.SYSTEM)

    override suspend fun share(content: ShareContent, platform: SharePlatform?): Result<Unit> = runCatching {
        val target = platform ?: SharePlatform.SYSTEM
        when (target) {
            SharePlatform.SYSTEM -> shareViaSystem(content)
            SharePlatform.WECHAT -> error("WECHAT 待 wechat-sdk 集成")
        }
    }

    private fun shareViaSystem(content: ShareContent) {
        // The text is the title first, then a blank line plus the description if it is not blank,
        // then a newline plus the url if it is non-null.
        val text = buildString {
            append(content.title)
            if (content.description.isNotBlank()) {
                append("\n\n")
                append(content.description)
            }
            val url = content.url
            if (url != null) {
                append("\n")
                append(url)
            }
        }

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_TEXT, text)
            val videoUrl = content.videoUrl
            val imageUrl = content.imageUrl
            // A video wins over an image, and the stream's MIME type replaces text/plain.
            if (videoUrl != null) {
                putExtra(Intent.EXTRA_STREAM, Uri.parse(videoUrl))
                type = "video/*"
            } else if (imageUrl != null) {
                putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUrl))
                type = "image/*"
            }
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        val chooser = Intent.createChooser(intent, content.title)
        // NEW_TASK is set on the chooser too because it is the intent actually started, and the
        // held Context need not be an Activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
