/*
 * Keeps downloaded Final media under rootDir, one file per URL, named by the URL's SHA-256 hex and
 * an allowed extension. A download is written to a unique .part file from createPartFile. store
 * then moves it into place, records the URL in recentEntries and trims the folder to a byte limit,
 * while getCachedFile refreshes both the file time and the map entry on a hit.
 */
package com.jalderel.ai.feature.create.fast.final_

import java.io.File
import java.net.URI
import java.security.MessageDigest
import java.util.UUID

class FastFinalAssetCache(val rootDir: File) {
  /**
   * Access order is on, so the first key is always the least recently touched URL. It lives only
   * in memory, so files kept from earlier runs are untracked.
   */
  val recentEntries = LinkedHashMap<String, Unit>(16, 0.75f, true)

  init {
    rootDir.mkdirs()
  }

  @Synchronized
  fun getCachedFile(url: String): File? =
    fileFor(url).takeIf { file ->
      when {
        file.isFile && file.length() > 0L -> {
          file.setLastModified(System.currentTimeMillis())
          touchEntry(url)
          true
        }
        file.exists() -> {
          file.delete()
          false
        }
        else -> false
      }
    }

  @Synchronized
  fun createPartFile(url: String): File {
    rootDir.mkdirs()
    // The random UUID keeps parallel downloads of one URL apart, and the .part suffix keeps
    // trimCache from counting or deleting files still being written.
    return File(rootDir, "${sha256Key(url)}.${extensionOf(url)}.${UUID.randomUUID()}.part")
  }

  @Synchronized
  fun store(temporary: File, url: String): File {
    require(temporary.isFile && temporary.length() > 0L) { "Cannot cache an empty Final asset" }
    if (temporary.length() > ASSET_CACHE_LIMIT_BYTES) {
      temporary.delete()
      throw IllegalStateException("Final asset exceeds cache limit")
    }
    val destination = fileFor(url)
    destination.parentFile?.mkdirs()
    if (destination.exists()) destination.delete()
    if (!temporary.renameTo(destination)) {
      temporary.copyTo(destination)
      temporary.delete()
    }
    destination.setLastModified(System.currentTimeMillis())
    // Touching before trimCache makes this URL the newest tracked entry, so it sorts last for
    // eviction.
    touchEntry(url)
    trimCache()
    return destination
  }

  fun trimCache() {
    val files = rootDir.listFiles().orEmpty().filter { it.isFile && !it.name.endsWith(".part") }
    var total = files.sumOf { it.length() }
    if (total <= ASSET_CACHE_LIMIT_BYTES) return
    // Position of each file's URL in the access-ordered map, or null when the URL is not tracked.
    val recency = files.associateWith { file ->
      recentEntries.entries.firstOrNull { file.name.startsWith(sha256Key(it.key)) }?.let { recentEntries.keys.indexOf(it.key) }
    }.let { map -> { file: File -> map[file] ?: -1 } }
    // Untracked files map to -1 and are deleted first, then tracked ones from the least recent
    // index 0 upward, with older lastModified first on ties; deletion stops as soon as the total
    // fits.
    files.sortedWith(compareBy<File> { recency(it) }.thenBy { it.lastModified() }).forEach { file ->
      if (total <= ASSET_CACHE_LIMIT_BYTES) return
      val length = file.length()
      if (file.delete()) total -= length
    }
  }

  fun fileFor(url: String): File =
    File(rootDir, "${sha256Key(url)}.${extensionOf(url)}")

  fun touchEntry(url: String) {
    recentEntries[url] = Unit
    while (recentEntries.size > ASSET_CACHE_ENTRY_LIMIT) {
      recentEntries.remove(recentEntries.entries.first().key)
    }
  }

  companion object {
    private const val ASSET_CACHE_LIMIT_BYTES = 536_870_912L
    private const val ASSET_CACHE_ENTRY_LIMIT = 512

    val allowedExtensions = setOf("mp4", "m4v", "mov", "webm", "mp3", "m4a", "aac", "wav", "ogg", "flac")

    fun sha256Key(url: String): String =
      MessageDigest.getInstance("SHA-256").digest(url.toByteArray(Charsets.UTF_8)).joinToString("") { byte ->
        "%02x".format(byte)
      }

    fun extensionOf(url: String): String {
      // URI.path drops the query, so a URL ending in clip.MP4?t=1 gives mp4; no dot, a malformed
      // URI or an extension outside allowedExtensions gives media.
      val raw = runCatching { URI(url).path.substringAfterLast('.', "") }.getOrDefault("")
      val clean = raw.lowercase()
      return if (clean in allowedExtensions) clean else "media"
    }
  }
}
