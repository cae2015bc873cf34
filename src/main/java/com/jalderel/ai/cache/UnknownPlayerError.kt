package com.jalderel.ai.cache

/** 未归类的错误，附带原始消息。 */
data class Unknown(val message: String) : PlayerError()
