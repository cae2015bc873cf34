/*
 * Keeps a map of track key to last-used timestamp as a single JSON object string in private
 * SharedPreferences. load returns an empty map when nothing is stored or the JSON cannot be
 * parsed. save overwrites the whole entry through apply, which writes in the background. Callers
 * use trimMap to cap the size before saving.
 */
package com.jalderel.ai.ui.widgets.music

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONObject

/** 最近使用音轨的时间戳记录（最多 200 条）。 */
class UsedTracksStore(context: Context) {

    private val prefs: SharedPreferences =
        context.getSharedPreferences("jalderel_used_tracks_local_order", Context.MODE_PRIVATE)

    fun load(): LinkedHashMap<String, Long> {
        val json = prefs.getString("last_used_map", null) ?: return LinkedHashMap()
        return try {
            val obj = JSONObject(json)
            val map = LinkedHashMap<String, Long>()
            val keys = obj.keys()
            while (keys.hasNext()) {
                val k = keys.next(); map[k] = obj.getLong(k)
            }
            map
        } catch (e: Exception) {
            LinkedHashMap()
        }
    }

    fun save(map: LinkedHashMap<String, Long>) {
        val obj = JSONObject()
        for ((k, v) in map) obj.put(k, v)
        prefs.edit().putString("last_used_map", obj.toString()).apply()
    }

    /** 按时间戳降序保留前 200 条。 */
    fun trimMap(map: LinkedHashMap<String, Long>) {
        if (map.size <= 200) return
        // With 205 entries, the 5 oldest timestamps are dropped and the map is rebuilt newest
        // first; the stable sort keeps ties in their prior order.
        val sorted = map.entries.sortedByDescending { it.value }.take(200)
        val trimmed = LinkedHashMap<String, Long>()
        for (e in sorted) trimmed[e.key] = e.value
        map.clear(); map.putAll(trimmed)
    }
}
