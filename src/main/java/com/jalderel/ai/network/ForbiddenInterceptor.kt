package com.jalderel.ai.network

import java.util.concurrent.atomic.AtomicLong

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 403 拦截器：响应码为 403 时通过 [onForbidden] 把事件交给调用方处理。
 *
 * ## 并发 / 去重策略
 *
 * 用 [lastTriggeredAt] + [throttleMs] 做 CAS throttle：同一窗口内只有第一个命中能进
 * [onForbidden]；窗口过去之后的下一批 403 仍会被转发（而不是被长期屏蔽）。
 */
class ForbiddenInterceptor(
    private val onForbidden: () -> Unit,
    private val throttleMs: Long = DEFAULT_THROTTLE_MS,
) : Interceptor {

    /**
     * Starting at 0 means the first 403 always passes the window check.
     */
    private val lastTriggeredAt = AtomicLong(0L)

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.code == 403) {
            val now = System.currentTimeMillis()
            // If another thread updates the stamp after this read, compareAndSet fails and this
            // 403 is skipped. With 5_000 ms, after a trigger at 10_000 a 403 at 14_999 is ignored
            // and one at 15_000 passes.
            val previous = lastTriggeredAt.get()
            // 距上次触发未满 throttleMs 就忽略 —— 并发批量 403 都集中到第一次回调。
            // 用 compareAndSet 确保多线程场景下只有一个能通过。
            if (now - previous >= throttleMs && lastTriggeredAt.compareAndSet(previous, now)) {
                onForbidden()
            }
        }
        // The 403 response is returned unchanged; onForbidden runs synchronously on the calling
        // thread before it is returned.
        return response
    }

    private companion object {
        const val DEFAULT_THROTTLE_MS = 5_000L
    }
}
