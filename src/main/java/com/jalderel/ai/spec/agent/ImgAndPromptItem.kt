/*
 * Carries one image URL with its prompt, status, optional error message and selection flag.
 */
package com.jalderel.ai.spec.agent

data class ImgAndPromptItem(
    val id: String,
    val imgUrl: String,
    val prompt: String,
    val status: String,
    val errorMessageV2: String? = null,
    val isSelected: Boolean? = null,
)
