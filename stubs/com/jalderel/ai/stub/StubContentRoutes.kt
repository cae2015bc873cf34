/*
 * Backend stand-in, not the real service: feed, content, discover, music, upload and user-asset
 * endpoints (JalderelApi feeds/contents/musics/templates/works, DiscoverApi, MusicApi,
 * FastMusicApi, UploadApi, UserAssetApi, SunoProxyApi), answered from the seed songs and MVs and
 * from what earlier calls stored (likes, saved songs, uploads, finished works).
 */
package com.jalderel.ai.stub

import com.jalderel.ai.stub.StubReply.Companion.fail
import com.jalderel.ai.stub.StubReply.Companion.ok

class StubContentRoutes(private val state: StubState) {

    fun register(server: StubServer) = with(server) {
        // ── JalderelApi ──
        route("GET", "feeds", auth = false) { call ->
            val (items, next) = page(state.mvs.sortedByDescending { it.time }, call.query["cursor"], call.query["pageSize"]?.toIntOrNull() ?: 20)
            ok(mapOf("items" to items.map { feedItem(it, call.userOrNull) }, "cursor" to next, "hasMore" to (next != null)))
        }
        route("GET", "contents/{id}", auth = false) { call ->
            val mv = mv(call.path("id").toLongOrNull()) ?: return@route fail(404, "No such content")
            mv.views++
            ok(
                mapOf(
                    "id" to mv.id.toString(), "title" to mv.name, "videoUrl" to mv.videoUrl, "thumbnailUrl" to mv.coverUrl,
                    "authorId" to mv.authorName, "authorName" to mv.authorName, "authorAvatarUrl" to null, "likeCount" to mv.likes,
                    "isLiked" to (call.userOrNull?.likedMvs?.contains(mv.id) == true), "createType" to mv.createType,
                    "isAiGenerated" to true, "createdAt" to mv.time, "description" to mv.prompt,
                ),
            )
        }
        // JalderelApi's like calls read no data (ApiResponse<Unit>); recordUserLikeSession reads a Boolean.
        route("POST", "contents/{id}/like") { call -> like(call.user, call.path("id").toLongOrNull(), true, null) }
        route("DELETE", "contents/{id}/like") { call -> like(call.user, call.path("id").toLongOrNull(), false, null) }
        route("GET", "templates", auth = false) { call ->
            val category = call.query["category"]
            ok(state.mvs.filter { it.ownerless() }.map { mv -> mapOf("id" to "tpl-${mv.id}", "name" to mv.name, "thumbnailUrl" to mv.coverUrl, "category" to mv.createType) }.filter { category == null || it["category"] == category })
        }
        route("GET", "user/works") { call ->
            val works = call.user.works.mapNotNull { mv(it) }.filter { call.query["segment"].let { s -> s == null || s == it.createType } }
            val (items, next) = page(works, call.query["cursor"], call.query["pageSize"]?.toIntOrNull() ?: 20)
            ok(mapOf("items" to items.map { feedItem(it, call.user) }, "cursor" to next, "hasMore" to (next != null)))
        }
        route("GET", "musics", auth = false) { call ->
            val (items, next) = page(state.songs.filter { it.ownerId == null }, call.query["cursor"], call.query["pageSize"]?.toIntOrNull() ?: 20)
            ok(mapOf("items" to items.map(::musicItem), "cursor" to next, "hasMore" to (next != null)))
        }
        route("GET", "musics/search", auth = false) { call ->
            val keyword = call.query["keyword"].orEmpty().trim()
            val found = state.songs.filter { it.ownerId == null && (it.name.contains(keyword, true) || it.author.contains(keyword, true)) }
            val (items, next) = page(found, call.query["cursor"], 10)
            ok(mapOf("items" to items.map(::musicItem), "cursor" to next, "hasMore" to (next != null)))
        }

        // ── DiscoverApi ──
        route("POST", "v1/aiAgent/filter/queryAiAgentMvFilterList", auth = false) { call ->
            val musicId = call.long("musicId")
            val sort = call.obj("sort")
            var list = state.mvs.filter { musicId == null || it.musicId == musicId }.sortedByDescending { it.time }
            if (sort?.get("likesOrderDesc")?.toString() == "true") list = list.sortedByDescending { it.likes }
            if (sort?.get("shareOrderDesc")?.toString() == "true") list = list.sortedByDescending { it.shares }
            if (sort?.get("remixOrderDesc")?.toString() == "true") list = list.sortedByDescending { it.remixes }
            val (items, next) = page(list, call.string("anchor"), call.int("limit") ?: 12)
            val song = musicId?.let(::song)
            ok(
                mapOf(
                    "anchor" to next, "end" to (next == null),
                    "musicInfo" to song?.let { mapOf("musicId" to it.id, "sn" to it.sn, "name" to it.name, "url" to it.url, "coverUrl" to it.coverUrl, "author" to it.author, "durationMs" to it.durationMs) },
                    "list" to items.map { mv -> mvListItem(mv, call.userOrNull) },
                ),
            )
        }
        route("POST", "v1/aiAgent/filter/queryAiAgentMusicChartList", auth = false) {
            ok(mapOf("end" to true, "list" to CHARTS.mapIndexed { i, (name, description) -> mapOf("id" to i + 1L, "chartName" to name, "description" to description, "coverUrl" to state.placeholderImage) }))
        }
        route("POST", "v1/aiAgent/filter/getMusicItemsByChartId", auth = false) { call ->
            val chartId = call.long("chartId") ?: return@route fail(400, "chartId is required")
            val catalog = state.songs.filter { it.ownerId == null }
            val ranked = when (chartId) {
                1L -> catalog.sortedByDescending { s -> state.mvs.filter { it.musicId == s.id }.sumOf { it.remixes } + s.useCount }
                2L -> catalog.sortedByDescending { s -> state.mvs.filter { it.musicId == s.id }.sumOf { it.likes } }
                else -> return@route fail(404, "No such chart")
            }
            ok(mapOf("end" to true, "list" to ranked.mapIndexed { i, s -> mapOf("musicId" to s.id, "coverUrl" to s.coverUrl, "name" to s.name, "author" to s.author, "url" to s.url, "ranking" to i + 1, "remixCount" to state.mvs.filter { it.musicId == s.id }.sumOf { it.remixes }) }))
        }
        route("POST", "v1/aiAgent/agent/getAiAgentVeEffectsLabelList", auth = false) {
            ok(EFFECTS.mapIndexed { i, name -> mapOf("id" to i + 1L, "effectsTypeId" to i + 1L, "labelName" to name) })
        }
        route("POST", "v1/aiAgent/agent/getAiAgentVeEffectsVideoList", auth = false) { call ->
            val types = call.array("effectsTypeIdList").mapNotNull { it.toString().toLongOrNull() }
            val videos = state.mvs.filter { it.createType == "effects" }.flatMap { mv -> EFFECTS.indices.map { t -> mv to t + 1L } }
                .filter { (_, type) -> types.isEmpty() || type in types }
            val (items, next) = page(videos, call.string("anchor"), call.int("limit") ?: 20)
            ok(
                mapOf(
                    "anchor" to next, "end" to (next == null),
                    "list" to items.map { (mv, type) ->
                        val song = song(mv.musicId)
                        mapOf("id" to mv.id * 10 + type, "effectsTypeId" to type, "weeklyCount" to mv.views, "coverUrl" to mv.coverUrl, "videoUrl" to mv.videoUrl, "musicId" to mv.musicId, "aspectRatio" to mv.aspectRatio, "width" to 720, "height" to 1280, "durationMs" to 15_000, "effectsDisplayName" to EFFECTS[(type - 1).toInt()], "effectsName" to EFFECTS[(type - 1).toInt()].lowercase(), "musicName" to song?.name, "musicUrl" to song?.url)
                    },
                ),
            )
        }
        route("POST", "v1/aiAgent/filter/recordUserSession", auth = false) { call ->
            val mv = mv(call.long("mvId")) ?: return@route fail(404, "No such MV")
            when (call.string("action")) {
                "share" -> mv.shares++
                "remix_click" -> mv.remixes++
                else -> mv.views++
            }
            ok(true)
        }
        route("POST", "v1/aiAgent/filter/recordUserLikeSession") { call ->
            val liked = call.obj("likeSession")?.get("like")?.toString() == "true"
            like(call.user, call.long("mvId"), liked, true)
        }
        route("POST", "v1/aiAgent/filter/queryAiAgentMvDetail", auth = false) { call ->
            val mv = mv(call.long("mvId")) ?: return@route fail(404, "No such MV")
            val song = song(mv.musicId)
            ok(
                mapOf(
                    "mvId" to mv.id, "name" to mv.name, "coverUrl" to mv.coverUrl, "prompt" to mv.prompt, "videoUrl" to mv.videoUrl,
                    "height" to 1280, "width" to 720, "type" to mv.type, "agentVersion" to "v2",
                    "musicInfo" to song?.let { mapOf("musicId" to it.id, "musicName" to it.name, "musicAuthor" to it.author, "musicPlayUrl" to it.url, "musicCoverUrl" to it.coverUrl) },
                    "filterInfo" to mapOf("filterId" to mv.id, "coverUrl" to mv.coverUrl, "likeCount" to mv.likes, "hasLiked" to (call.userOrNull?.likedMvs?.contains(mv.id) == true), "pageLink" to state.origin + "contents/${mv.id}", "mvCreateTime" to mv.time.toString(), "remixCount" to mv.remixes, "fullTrack" to false, "aspectRatio" to mv.aspectRatio, "downloadStatus" to 1, "downloadUrl" to mv.videoUrl),
                ),
            )
        }
        route("POST", "v1/aiAgent/filter/queryRemixParams", auth = false) { call ->
            val mv = mv(call.long("mvId")) ?: return@route fail(404, "No such MV")
            val song = song(mv.musicId)
            ok(
                mapOf(
                    "prompt" to mv.prompt, "rangStartMs" to 0, "rangEndMs" to minOf(30_000L, song?.durationMs ?: 30_000L), "aspectRatio" to mv.aspectRatio, "resolution" to "720p", "type" to mv.type,
                    "musicInfo" to song?.let { mapOf("musicId" to it.id, "sn" to it.sn, "name" to it.name, "url" to it.url, "coverUrl" to it.coverUrl, "author" to it.author, "durationMs" to it.durationMs) },
                ),
            )
        }

        // ── MusicApi / FastMusicApi ──
        route("GET", "api/v1/common/config", auth = false) { call ->
            if (call.query["key"] != "danceMusicPlatformConfig") return@route fail(404, "No such config")
            ok(StubJson.of(listOf(mapOf("platform" to "catalog", "desc" to "Song library", "available" to 1), mapOf("platform" to "user-assets", "desc" to "My uploads", "available" to 1))).toString())
        }
        route("POST", "v1/dance/findHotSongList", auth = false) { call ->
            val platform = call.string("platform")?.takeIf { it.isNotEmpty() }
            val hot = state.songs.filter { it.ownerId == null && (platform == null || it.platform == platform) }
                .sortedByDescending { s -> s.useCount + state.mvs.filter { it.musicId == s.id }.sumOf { it.likes } }
            val (items, next) = page(hot, call.string("anchor"), call.int("limit") ?: 20)
            ok(mapOf("anchor" to next, "end" to (next == null), "list" to items.mapIndexed { i, s -> songInfo(s) + mapOf("playCount" to s.useCount.toLong(), "likesCount" to state.mvs.filter { it.musicId == s.id }.sumOf { it.likes }.toLong(), "playlistSort" to i + 1) }))
        }
        route("POST", "v1/dance/music/musicInfoV2", auth = false) { call ->
            val song = song(call.long("musicId"))?.takeIf { it.ownerId == null || it.ownerId == call.userOrNull?.id } ?: return@route fail(404, "No such song")
            ok(songInfo(song))
        }
        route("POST", "v1/dance/music/musicListV2") { call ->
            val mine = call.user.savedMusicIds.mapNotNull(::song)
            val (items, next) = page(mine, call.string("anchor")?.takeIf { it != "0" }, call.int("limit") ?: 20)
            ok(mapOf("anchor" to next, "end" to (next == null), "total" to mine.size, "list" to items.map { s -> songInfo(s) + ("userMusicRelId" to s.id * 10) }))
        }
        route("POST", "v1/dance/music/saveMusicV3") { call ->
            val url = call.string("copyUrl")?.takeIf { it.isNotBlank() } ?: return@route fail(400, "copyUrl is required")
            val existing = call.user.savedMusicIds.mapNotNull(::song).firstOrNull { it.url == url }
            if (existing != null) return@route ok(existing.id)
            val id = state.nextId()
            val name = call.string("name")?.takeIf { it.isNotBlank() } ?: url.substringAfterLast('/').substringBefore('?')
            val song = StubSong(id, call.string("sn") ?: "user-$id", name, call.string("author").orEmpty(), url, call.string("coverUrl")?.takeIf { it.isNotBlank() } ?: state.placeholderImage, ((call.double("duration") ?: 0.0) * 1000).toLong(), 0f, call.string("platform") ?: "user-assets")
            song.ownerId = call.user.id
            song.processing = state.newJob("music", call.user, listOf(1, 5, 9))
            state.songs += song
            call.user.savedMusicIds.add(0, id)
            ok(id)
        }

        // ── UploadApi / UserAssetApi / SunoProxyApi ──
        route("POST", "api/v2/file/genUploadSignUrl") { call ->
            val items = call.array("reqList").mapNotNull { it as? kotlinx.serialization.json.JsonObject }
            if (items.isEmpty()) return@route fail(400, "reqList is empty")
            ok(
                items.map { item ->
                    val key = "u${call.user.id}/" + (item["key"] as? kotlinx.serialization.json.JsonPrimitive)?.content.orEmpty().trimStart('/')
                    state.uploadOwners[key] = call.user.id
                    mapOf("signURL" to state.uploadUrl(key), "finalStaticUrl" to state.fileUrl(key))
                },
            )
        }
        route("POST", "v1/autoCaption/video/createPlatformVideo") { call ->
            val url = call.string("videoUrl") ?: return@route fail(400, "videoUrl is required")
            val job = state.newJob("platformVideo", call.user, listOf(1, 5, 9))
            job.input.putAll(mapOf("url" to url, "platform" to call.string("platform"), "name" to call.string("name"), "durationMs" to call.long("videoDurationMs"), "copyUrl" to (call.string("platformCopyUrl") ?: url)))
            ok(job.id)
        }
        route("POST", "v1/autoCaption/video/getPlatformVideo") { call ->
            val job = state.job(call.long("id"), "platformVideo", call.user) ?: return@route fail(404, "No such video")
            val status = job.poll()
            ok(mapOf("id" to job.id, "sn" to "video-${job.id}", "platformValue" to job.input["platform"], "name" to job.input["name"], "author" to call.user.name, "coverUrl" to state.placeholderImage, "copyUrl" to job.input["copyUrl"].takeIf { status >= 9 }, "durationMs" to job.input["durationMs"], "status" to status))
        }
        route("POST", "v1/userAsset/list") { call ->
            val type = call.string("assetType") ?: return@route fail(400, "assetType is required")
            val assets = call.user.assets.filter { it.type == type }
            val (items, next) = page(assets, call.string("anchor"), call.int("limit") ?: 20)
            ok(mapOf("anchor" to next, "end" to (next == null), "total" to assets.size, "list" to items.map { a -> mapOf("id" to a.id, "uid" to call.user.id, "assetType" to a.type, "sourceType" to a.sourceType, "referenceId" to a.referenceId, "name" to a.name, "assetUrl" to a.url, "coverUrl" to when (a.type) { "IMAGE" -> a.url; "VIDEO" -> state.placeholderImage; else -> null }, "createTime" to a.time.toString()) }))
        }
        route("GET", "api/suno-proxy", auth = false) { call ->
            // No outside host is reached: a share link resolves to the song path its last segment names.
            val id = call.query["url"].orEmpty().substringBefore('?').trimEnd('/').substringAfterLast('/')
            if (id.isBlank() || !call.query["url"].orEmpty().startsWith("http")) return@route StubReply.envelopeError(404, 404, "Not a share link")
            StubReply.plain("redirectPath" to "/song/$id")
        }
    }

    private fun StubMv.ownerless(): Boolean = state.users.values.none { id in it.works }

    private fun mv(id: Long?): StubMv? = state.mvs.firstOrNull { it.id == id }

    private fun song(id: Long?): StubSong? = state.songs.firstOrNull { it.id == id }

    private fun like(user: StubUser, id: Long?, liked: Boolean, data: Any?): StubReply {
        val mv = mv(id) ?: return fail(404, "No such content")
        if (liked && user.likedMvs.add(mv.id)) mv.likes++
        if (!liked && user.likedMvs.remove(mv.id)) mv.likes--
        return ok(data)
    }

    private fun feedItem(mv: StubMv, user: StubUser?): Map<String, Any?> =
        mapOf("id" to mv.id.toString(), "title" to mv.name, "videoUrl" to mv.videoUrl, "thumbnailUrl" to mv.coverUrl, "authorName" to mv.authorName, "likeCount" to mv.likes, "isLiked" to (user?.likedMvs?.contains(mv.id) == true), "createType" to mv.createType)

    private fun mvListItem(mv: StubMv, user: StubUser?): Map<String, Any?> =
        mapOf("mvId" to mv.id, "likesCount" to mv.likes, "coverUrl" to mv.coverUrl, "videoUrl" to mv.videoUrl, "type" to mv.type, "hasLiked" to (user?.likedMvs?.contains(mv.id) == true), "downloadUrl" to mv.videoUrl, "downloadStatus" to 1, "aspectRatio" to mv.aspectRatio, "agentVersion" to "v2")

    private fun musicItem(song: StubSong): Map<String, Any?> =
        mapOf("id" to song.id.toString(), "title" to song.name, "artist" to song.author, "url" to song.url, "durationMs" to song.durationMs, "coverUrl" to song.coverUrl)

    /** A song in the shape the music DTOs share (MusicInfoDto, FastMusicInfoDto, TrendingSongDto, UsedTrackDto). */
    private fun songInfo(song: StubSong): Map<String, Any?> {
        val status = song.processing?.poll() ?: 9
        return mapOf(
            "musicId" to song.id, "sn" to song.sn, "name" to song.name, "author" to song.author, "coverUrl" to song.coverUrl,
            "url" to song.url.takeIf { status >= 9 }, "status" to status, "platform" to song.platform, "duration" to song.durationMs / 1000.0,
            "bpm" to song.bpm, "beats" to null,
        )
    }

    companion object {
        private val CHARTS = listOf("Most remixed" to "Songs with the most remixes", "Most liked" to "Songs whose MVs got the most likes")
        private val EFFECTS = listOf("Glow", "Glitch", "Zoom")

        /** A page of [list] from the offset [anchor] names; the next anchor is null at the end. */
        fun <T> page(list: List<T>, anchor: String?, limit: Int): Pair<List<T>, String?> {
            val start = anchor?.toIntOrNull()?.coerceAtLeast(0) ?: 0
            val items = list.drop(start).take(limit.coerceAtLeast(1))
            val next = (start + items.size).takeIf { it < list.size }?.toString()
            return items to next
        }
    }
}
