package com.jalderel.ai.ui.widgets.share

/** Entries of the share drawer: save the video to the album, or hand the link to a share app. */
enum class ShareTarget {
    SAVE_TO_ALBUM,
    MORE,
}
