/*
 * The two choices for where a download request stores its file.
 */
package com.jalderel.ai.spec.download

enum class DownloadDestination {
    GALLERY,
    FILES
}
