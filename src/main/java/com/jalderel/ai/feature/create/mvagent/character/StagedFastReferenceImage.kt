/*
 * Result of staging: the task, the ready file, its name and MIME type.
 */
package com.jalderel.ai.feature.create.mvagent.character

import java.io.File

data class StagedFastReferenceImage(
    val taskId: String,
    val file: File,
    val fileName: String,
    val contentType: String,
)
