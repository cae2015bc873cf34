package com.jalderel.ai.spec.ai

/** 模板列表项。 */
public data class Template(
    val id: String,
    val name: String,
    val thumbnailUrl: String,
    val category: String,
)
