/*
 * Wraps a CharacterSelection as an AssetSource list entry.
 */
package com.jalderel.ai.feature.create.mvagent.character

data class UploadItem(val uploadState: CharacterSelection) : AssetSource() {
    /**
     * With a fixed key, DiffUtil treats any two UploadItems as the same row, so a new uploadState
     * is reported as a change to that row.
     */
    override fun getKey(): String = "upload"

    override fun toString(): String = "Upload(uploadState=$uploadState)"
}
