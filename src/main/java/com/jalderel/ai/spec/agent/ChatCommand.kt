/*
 * Maps each chat command to its literal text, whose spacing and capitalisation differ from the
 * constant names; for example, RETRY_NOW is "Retry Now".
 */
package com.jalderel.ai.spec.agent

/**
 * 聊天命令，[text] 为命令文本。
 */
enum class ChatCommand(val text: String) {
    CONTINUE("continue"),
    CONTINUE_WITHOUT_MEMORY("continue without memory"),
    RETRY("retry"),
    RETRY_NOW("Retry Now"),
    RETRY_FAILED_ITEMS("Retry failed items"),
    CONFIRM_AND_CONTINUE("Confirm and Continue"),
    CHANGE("change"),
}
