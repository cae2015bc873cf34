/*
 * Wraps a request body so that upload progress is reported while it is written. writeTo sends the
 * delegate's bytes through a CountingSink, which adds up each write and calls onProgress with the
 * bytes sent so far and the total.
 */
package com.jalderel.ai.adapter.fast.real

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

internal class ProgressRequestBody(
    private val delegate: RequestBody,
    private val onProgress: (Long, Long) -> Unit,
) : RequestBody() {
    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    override fun writeTo(sink: BufferedSink) {
        // Total is the delegate's length, which OkHttp gives as -1 when unknown. The Okio buffer
        // means progress fires as buffered chunks reach the counting sink, not once per delegate
        // write. Each writeTo, including a retry, starts counting from zero.
        val countingSink = CountingSink(sink, contentLength(), onProgress).buffer()
        delegate.writeTo(countingSink)
        // Without this flush, bytes still in the buffer would never reach the counting sink or the
        // network, and the final progress call would be missing.
        countingSink.flush()
    }

    class CountingSink(
        delegate: Sink,
        private val total: Long,
        private val onProgress: (Long, Long) -> Unit,
    ) : ForwardingSink(delegate) {
        private var sent = 0L

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            // Counted only after the downstream write returns, so a failed write is not reported
            // as sent.
            sent += byteCount
            onProgress(sent, total)
        }
    }
}
