/*
 * Forwards (current, total) upload progress to one of two static reporters, chosen by kind: 0 goes
 * to the chat attachment adapter, any other value to music cover reporting.
 */
package com.jalderel.ai.adapter.fast.real

import kotlin.jvm.internal.l0_2

class UploadDispatcher(
    private val state: l0_2,
    private val callback: (FastMediaUploadProgress) -> Unit,
    private val kind: Int,
) : (Long, Long) -> Unit {
    override operator fun invoke(current: Long, total: Long) = when (kind) {
        0 -> RealFastChatAttachmentUploadAdapter.putProgress(state, callback, current, total)
        else -> RealFastMusicUploadAdapter.reportCoverProgress(state, callback, current, total)
    }
}
