/*
 * Wraps an OkHttp request body so that uploading it reports progress. writeTo stacks a buffer on a
 * CountingSink on the real sink, and the delegate writes through that stack, so each chunk
 * reaching the real sink adds to a running byte count passed to onProgress.
 */
package com.jalderel.ai.adapter.fast.real

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

internal class ChatAttachmentProgressRequestBody(
    private val delegate: RequestBody,
    private val onProgress: (uploaded: Long, total: Long) -> Unit,
) : RequestBody() {
    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val counting = CountingSink(sink, contentLength(), onProgress)
        val buffered = counting.buffer()
        delegate.writeTo(buffered)
        // Flushing pushes the bytes still held in the buffer through CountingSink, so the final
        // chunk is both sent and counted.
        buffered.flush()
    }

    class CountingSink(
        delegate: Sink,
        private val total: Long,
        private val onProgress: (uploaded: Long, total: Long) -> Unit,
    ) : ForwardingSink(delegate) {
        private var sent: Long = 0L

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            sent += byteCount
            onProgress(sent, total)
        }
    }
}
