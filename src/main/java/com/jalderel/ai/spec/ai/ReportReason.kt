/*
 * Report reasons, each carrying a lowercase string code; ReportService.submitReport takes a reason
 * code as a plain String.
 */
package com.jalderel.ai.spec.ai

/**
 * 举报原因。
 */
enum class ReportReason(val code: String) {
    VIOLENCE("violence"),
    PORN("porn"),
    AD("ad"),
    COPYRIGHT("copyright"),
    HARASSMENT("harassment"),
    SPAM("spam"),
    OTHER("other"),
}
