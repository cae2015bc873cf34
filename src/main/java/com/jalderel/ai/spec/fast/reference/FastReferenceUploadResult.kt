/*
 * Holds the identity, URL, name and content type carried by a Completed upload event.
 */
package com.jalderel.ai.spec.fast.reference

data class FastReferenceUploadResult(
    val identity: String,
    val url: String,
    val fileName: String,
    val contentType: String,
)
