/*
 * Wraps a request body so that writing it reports cumulative progress. writeTo puts a fresh
 * counting sink between the delegate body and the real sink. Each write through that sink adds its
 * byte count to a running total and calls the callback with that total and the content length.
 */
package com.jalderel.ai.adapter.upload.real

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

/**
 * 包装一个 [RequestBody]，在写入流时向调用方回调写入进度
 * （已写入字节数，内容总字节数）。
 */
internal class ProgressRequestBody(
    private val delegate: RequestBody,
    private val onProgress: (bytesWritten: Long, contentLength: Long) -> Unit,
) : RequestBody() {
    override fun contentType(): MediaType? = delegate.contentType()

    override fun contentLength(): Long = delegate.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        val counting = CountingSink(sink, total, onProgress)
        val buffered = counting.buffer()
        delegate.writeTo(buffered)
        // The flush pushes the last buffered bytes through the counting sink before writeTo
        // returns. Without it, the final chunk and its progress callback could stay in the buffer.
        buffered.flush()
    }

    class CountingSink(
        delegate: Sink,
        private val total: Long,
        private val onProgress: (bytesWritten: Long, contentLength: Long) -> Unit,
    ) : ForwardingSink(delegate) {
        /**
         * The counter belongs to one CountingSink. writeTo creates a new one on every call, so a
         * repeated write starts counting from zero again.
         */
        private var sent = 0L

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            sent += byteCount
            onProgress(sent, total)
        }
    }
}
