/*
 * Turns an OkHttp asynchronous call into a suspending function. The request is enqueued and the
 * coroutine resumes through the callback object, which gets the part file, the continuation and
 * the target.
 */
package com.jalderel.ai.feature.create.fast.final_

import app.bridge.FastCreativeBriefSectionBinding
import java.io.File
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Request

/**
 * Downloads [remote] for [target] through a `.part` file beside it, suspending until the call completes.
 */
internal suspend fun downloadFile(
    client: PreviewDownloader,
    remote: RemoteAsset,
    target: File
): Unit = suspendCancellableCoroutine { continuation ->
    val request = Request.Builder().url(remote.url).get().build()
    val call = client.client.newCall(request)
    val temp = File(target.parentFile, "${target.name}.part")
    // Cancelling the coroutine aborts the call and removes the part file.
    continuation.invokeOnCancellation {
        call.cancel()
        temp.delete()
    }
    call.enqueue(
        FastCreativeBriefSectionBinding(temp, continuation, target, 8)
    )
}
