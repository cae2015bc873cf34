/*
 * Carries seven optional text descriptors of a dance visual look, and any of them may be null.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastDanceVisualLock(
    val mood: String?,
    val style: String?,
    val setting: String?,
    val lighting: String?,
    val wardrobe: String?,
    val props: String?,
    val identity: String?
)
