/*
 * Deletes leftover Fast temporary files from a cache directory at startup. It removes a fixed set
 * of task subdirectories recursively, then the top-level files whose names start with a listed
 * prefix. Each deletion is wrapped separately, so one failure does not stop the rest.
 */
package com.jalderel.ai.adapter.fast.real

import java.io.File

class FastTemporaryFileCleaner(private val cacheDir: File) {
    fun cleanupStartup() {
        // A missing path, or a path that is a plain file, leaves everything untouched.
        if (!cacheDir.isDirectory) return
        TASK_DIRECTORIES.forEach { name -> runCatching { File(cacheDir, name).deleteRecursively() } }
        // Only direct children are checked, and listFiles returning null counts as empty.
        cacheDir.listFiles().orEmpty()
            .filter { it.isFile && ROOT_FILE_PREFIXES.any(it.name::startsWith) }
            .forEach { runCatching { it.delete() } }
    }

    private companion object {
        val TASK_DIRECTORIES = listOf(
            "fast-final-preview",
            "fast-reference-uploads",
            "jalderel-fast-music-staging",
        )
        val ROOT_FILE_PREFIXES = listOf("fast-chat-")
    }
}
