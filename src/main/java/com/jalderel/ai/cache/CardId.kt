package com.jalderel.ai.cache

/** 卡片标识。 */
@JvmInline
value class CardId(val value: String)
