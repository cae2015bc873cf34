/*
 * A two-level cache for Onbeat data. load returns the in-memory value first. Otherwise it decodes
 * JSON from preferences and keeps the result in memory. save writes memory first and then disk. A
 * failed decode makes load return null, and a failed encode leaves only the memory copy.
 */
package app.cache.onbeat

import android.content.Context
import com.jalderel.ai.feature.create.onbeat.cache.OnbeatCacheDto
import core.toCache
import core.toDto
import kotlinx.serialization.json.Json

/** Onbeat 라벨·첫 페이지만 담는 JSON 캐시입니다. */
class OnbeatCacheStore(context: Context) {

    internal val prefs = context.getSharedPreferences("onbeat_cache", Context.MODE_PRIVATE)
    /**
     * Extra fields in the stored JSON do not fail decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Volatile makes each write visible to other threads.
     */
    @Volatile internal var cached: OnbeatCacheData? = null

    /** 메모리 캐시가 없으면 디스크에서 복원을 시도합니다. */
    fun load(): OnbeatCacheData? {
        cached?.let { return it }
        val raw = prefs.getString(KEY, null) ?: return null
        val parsed = runCatching {
            json.decodeFromString(OnbeatCacheDto.serializer(), raw).toCache()
        }.getOrNull() ?: return null
        cached = parsed
        return parsed
    }

    /** 데이터를 메모리·디스크 양쪽에 기록합니다. */
    fun save(data: OnbeatCacheData) {
        cached = data
        val raw = runCatching { json.encodeToString(OnbeatCacheDto.serializer(), data.toDto()) }.getOrNull() ?: return
        // apply writes to disk asynchronously.
        prefs.edit().putString(KEY, raw).apply()
    }

    private companion object {
        const val KEY = "onbeat_cache_v1"
    }
}
