/*
 * Targets a caller can pass to ShareService.share.
 */
package com.jalderel.ai.spec.share

enum class SharePlatform {
    SYSTEM,
    WECHAT
}
