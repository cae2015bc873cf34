package com.jalderel.ai.feature.create.fast.workspace

/** Timing of the fast final download. */
internal object FastDownloadFlow {
    /** The host clears its in-flight download flag after this long even if no completion arrives. */
    const val DOWNLOAD_SAFETY_TIMEOUT_MS = 120_000L
}
