/*
 * Runs a logging block and discards any Throwable it throws.
 */
@file:JvmName("BillingApiClientKt")

package com.jalderel.ai.network

/**
 * 诊断日志调用兜底入口：吞掉日志本身抛出的异常，保证诊断不会影响请求继续执行。
 */
internal inline fun logSafely(block: () -> Unit) {
    runCatching(block)
}
