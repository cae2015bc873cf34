/*
 * Counts the bytes an OkHttp request body writes and reports them as progress. writeTo places a
 * counting ForwardingSink under an okio buffer and lets the delegate write into that buffer. It
 * then flushes so that the final buffered bytes also pass through the counter.
 */
package com.jalderel.ai.adapter.fast.real

import java.io.IOException
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

/**
 * 上报 [delegate] 写入网络的进展。每次 [writeTo] 都新建一个 [CountingSink]，
 * 因此每次写入都从 0 开始计数。
 */
private class ReferenceProgressRequestBody(
    private val delegate: RequestBody,
    private val onProgress: (bytesRead: Long, contentLength: Long) -> Unit,
) : RequestBody() {

    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    @Throws(IOException::class)
    override fun writeTo(sink: BufferedSink) {
        // The total is the delegate's contentLength, which OkHttp reports as -1 when unknown; that
        // value is passed on unchanged.
        val total = contentLength()
        val counting = CountingSink(sink, total, onProgress)
        val buffered = counting.buffer()
        delegate.writeTo(buffered)
        // Without this flush, bytes still held in the buffer would never reach the counting sink
        // or the network.
        buffered.flush()
    }

    class CountingSink(
        delegate: Sink,
        private val total: Long,
        private val onProgress: (Long, Long) -> Unit,
    ) : ForwardingSink(delegate) {
        private var sent = 0L

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            // The count is updated only after super.write succeeds. For a 10000-byte body written
            // as 8192 then 1808 bytes, the reports are (8192, 10000) and then (10000, 10000).
            sent += byteCount
            onProgress(sent, total)
        }
    }
}
