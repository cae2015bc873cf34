/*
 * Backend stand-in, not the real service: the in-memory state behind StubServer. Seed data (a few
 * songs, MVs, charts, effects, templates, products) is made here at start; everything else comes
 * from requests: users and tokens, credits and their records, likes, notifications, uploads,
 * sessions, threads and tasks. Generated media is a tiny placeholder file.
 */
package com.jalderel.ai.stub

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.util.UUID
import java.util.concurrent.atomic.AtomicLong
import javax.imageio.ImageIO

class StubUser(val id: Long, var email: String) {
    var name: String = email.substringBefore('@')
    var avatar: String? = null
    var password: String? = null
    var thirdSource: String? = null
    var credits: Int = StubState.SIGN_UP_CREDITS
    val creditRecords = mutableListOf<StubCreditRecord>()
    val likedMvs = mutableSetOf<Long>()
    val notifications = mutableListOf<StubNotification>()
    val savedMusicIds = mutableListOf<Long>()
    val assets = mutableListOf<StubAsset>()
    val deviceTokens = mutableSetOf<String>()
    val authorizedModels = mutableSetOf<Int>()
    val claimedGuideSteps = mutableSetOf<String>()
    val works = mutableListOf<Long>()
    var newUser = true
}

class StubCreditRecord(val direction: Int, val desc: String, val amount: Int, val time: Long)

class StubNotification(val id: Long, val title: String, val summary: String, val body: String, val time: Long, val ctaUrl: String?) {
    var read = false
}

class StubAsset(val id: Long, val type: String, val name: String, val url: String, val sourceType: String, val referenceId: String?, val time: Long)

class StubSong(
    val id: Long, val sn: String, val name: String, val author: String, val url: String, val coverUrl: String,
    val durationMs: Long, val bpm: Float, val platform: String,
) {
    var useCount = 0
    var ownerId: Long? = null

    /** Processing of a saved song (saveMusicV3): 1 queued, 5 converting, 9 ready. Seed songs are ready. */
    var processing: StubJob? = null
}

class StubMv(
    val id: Long, val name: String, val prompt: String, val musicId: Long, val videoUrl: String, val coverUrl: String,
    val aspectRatio: String, val type: Int, val authorName: String, val createType: String, val time: Long,
) {
    var likes = 0
    var views = 0
    var shares = 0
    var remixes = 0
}

class StubUpload(val bytes: ByteArray, val contentType: String)

/**
 * A job that advances one state each time it is polled, ending with a result, so a client that
 * polls sees the states it waits for in order.
 */
class StubJob(val id: Long, val kind: String, val ownerId: Long, val states: List<Int>) {
    var step = 0
    var cancelled = false
    var resultUrl: String? = null
    var coverUrl: String? = null
    val input = mutableMapOf<String, Any?>()
    val current: Int get() = states[step]
    val done: Boolean get() = step == states.lastIndex

    /** The state for this poll; the next poll sees the following one. */
    fun poll(): Int {
        val now = current
        if (!cancelled && step < states.lastIndex) step++
        return now
    }
}

class StubState(private val base: () -> String) {
    private val ids = AtomicLong(1000)
    val users = mutableMapOf<Long, StubUser>()
    private val tokens = mutableMapOf<String, Long>()
    private val refreshTokens = mutableMapOf<String, Long>()
    val emailCodes = mutableMapOf<String, String>()
    val uploads = mutableMapOf<String, StubUpload>()
    val songs = mutableListOf<StubSong>()
    val mvs = mutableListOf<StubMv>()
    val jobs = mutableMapOf<Long, StubJob>()
    val sessions = mutableMapOf<Long, StubSession>()
    val threads = mutableMapOf<String, StubThread>()
    val orders = mutableMapOf<String, Map<String, Any?>>()
    val feedback = mutableListOf<Map<String, Any?>>()

    /**
     * The billing catalog: the backend's products (AppBffBillingApi) and, from the same entries, the product
     * details the Play billing stand-in answers (store product id, base plan, period, title and price).
     * The plans' product ids are the ones the app's presentation catalog gives a tier.
     */
    val billingProducts: List<Map<String, Any?>> = listOf(
        plan("ai_basic_weekly_1990", "ai_basic", "weekly", "1990", "week", "Basic", "$4.99"),
        plan("ai_pro_monthly_10000", "ai_pro", "monthly", "10000", "month", "Pro", "$19.99"),
        plan("ai_ultimate_monthly_19000", "ai_ultimate", "monthly", "19000", "month", "Ultimate", "$29.99"),
        plan("ai_creator_monthly_95000", "ai_creator", "monthly", "95000", "month", "Creator", "$99.99"),
        plan("pro_monthly", "pro", "monthly", "1000", "month", "Pro", "$9.99"),
        plan("pro_yearly", "pro", "yearly", "12000", "year", "Pro", "$79.99"),
        mapOf("productId" to "credits_100", "productType" to TOPUP, "storeProductId" to "credits_100", "credits" to "100", "title" to "100 credits", "price" to "$4.99"),
        mapOf("productId" to "credits_500", "productType" to TOPUP, "storeProductId" to "credits_500", "credits" to "500", "title" to "500 credits", "price" to "$19.99"),
    )

    private fun plan(id: String, storeId: String, basePlan: String, credits: String, unit: String, title: String, price: String) = mapOf(
        "productId" to id, "productType" to SUBSCRIPTION, "storeProductId" to storeId, "googleBasePlanId" to basePlan,
        "credits" to credits, "periodUnit" to unit, "periodCount" to 1, "title" to title, "price" to price,
    )

    fun nextId(): Long = ids.incrementAndGet()
    fun now(): Long = System.currentTimeMillis()
    val origin: String get() = base()
    fun fileUrl(key: String): String = base() + "files/" + key
    fun uploadUrl(key: String): String = base() + "upload/" + key

    val placeholderImage: String get() = fileUrl(PLACEHOLDER_IMAGE)
    val placeholderVideo: String get() = fileUrl(PLACEHOLDER_VIDEO)
    val placeholderAudio: String get() = fileUrl(PLACEHOLDER_AUDIO)

    init {
        uploads[PLACEHOLDER_IMAGE] = StubUpload(onePixelPng(), "image/png")
        uploads[PLACEHOLDER_VIDEO] = StubUpload(PLACEHOLDER_MP4, "video/mp4")
        uploads[PLACEHOLDER_AUDIO] = StubUpload(PLACEHOLDER_MP3, "audio/mpeg")
        seed()
    }

    private fun seed() {
        val seedSongs = listOf(
            Triple("Neon Skyline", "Aria Vale", 186_000L), Triple("Midnight Tide", "The Lanterns", 203_000L),
            Triple("Paper Hearts", "Milo Reyes", 174_000L), Triple("Golden Static", "Juno Park", 221_000L),
            Triple("Rooftop Summer", "Kira Moss", 195_000L),
        )
        seedSongs.forEachIndexed { i, (name, author, duration) ->
            val id = 100L + i
            songs += StubSong(id, "song-$id", name, author, placeholderAudio, placeholderImage, duration, 96f + 8 * i, "catalog")
        }
        val prompts = listOf("City lights at dusk", "Waves under the moon", "Origami in the rain", "Retro TV glow", "Pool party on a roof", "Desert road trip")
        prompts.forEachIndexed { i, prompt ->
            val song = songs[i % songs.size]
            mvs += StubMv(
                500L + i, "${song.name} MV", prompt, song.id, placeholderVideo, placeholderImage,
                if (i % 2 == 0) "9:16" else "16:9", i % 2, "creator${i + 1}", if (i % 3 == 0) "effects" else "mv", now() - i * 3_600_000L,
            ).also { it.likes = 40 - 5 * i; it.remixes = 6 - i }
        }
    }

    // ── users and tokens ────────────────────────────────────────────────────

    fun userForToken(token: String?): StubUser? = token?.let { tokens[it] }?.let { users[it] }

    fun userByEmail(email: String): StubUser? = users.values.firstOrNull { it.email.equals(email, ignoreCase = true) }

    /** Finds or makes the account for [email]; a new one gets the sign-up credits and a welcome notification. */
    fun signUp(email: String): StubUser = userByEmail(email) ?: StubUser(nextId(), email).also { user ->
        users[user.id] = user
        user.creditRecords += StubCreditRecord(1, "Sign-up bonus", SIGN_UP_CREDITS, now())
        notify(user, "Welcome", "Your account is ready", "You have $SIGN_UP_CREDITS credits to start creating.", null)
    }

    fun issueToken(user: StubUser): Pair<String, String> {
        val access = "at-" + UUID.randomUUID()
        val refresh = "rt-" + UUID.randomUUID()
        tokens[access] = user.id
        refreshTokens[refresh] = user.id
        return access to refresh
    }

    fun refresh(refreshToken: String): Pair<String, String>? =
        refreshTokens.remove(refreshToken)?.let { users[it] }?.let(::issueToken)

    fun revokeAll(user: StubUser) {
        tokens.values.removeAll { it == user.id }
        refreshTokens.values.removeAll { it == user.id }
    }

    fun revoke(token: String?) {
        tokens.remove(token)
    }

    // ── credits and notifications ──────────────────────────────────────────

    /** Takes [amount] credits; false (nothing taken) when the balance is short. */
    fun spend(user: StubUser, amount: Int, what: String): Boolean {
        if (amount > user.credits) return false
        user.credits -= amount
        user.creditRecords += StubCreditRecord(EXPENSE, what, amount, now())
        return true
    }

    fun grant(user: StubUser, amount: Int, what: String) {
        user.credits += amount
        user.creditRecords += StubCreditRecord(1, what, amount, now())
    }

    fun notify(user: StubUser, title: String, summary: String, body: String, ctaUrl: String?) {
        user.notifications.add(0, StubNotification(nextId(), title, summary, body, now(), ctaUrl))
    }

    // ── uploads, assets and jobs ───────────────────────────────────────────

    fun storeUpload(key: String, bytes: ByteArray, contentType: String) {
        uploads[key] = StubUpload(bytes, contentType)
        val owner = uploadOwners[key]?.let { users[it] } ?: return
        val type = when {
            contentType.startsWith("image") -> "IMAGE"
            contentType.startsWith("audio") -> "AUDIO"
            contentType.startsWith("video") -> "VIDEO"
            else -> return
        }
        addAsset(owner, type, key.substringAfterLast('/'), fileUrl(key), "upload", null)
    }

    /** Signed upload slots, so a finished upload lands in its owner's assets. */
    val uploadOwners = mutableMapOf<String, Long>()

    fun addAsset(user: StubUser, type: String, name: String, url: String, sourceType: String, referenceId: String?): StubAsset =
        StubAsset(nextId(), type, name, url, sourceType, referenceId, now()).also { user.assets.add(0, it) }

    fun newJob(kind: String, owner: StubUser, states: List<Int>): StubJob =
        StubJob(nextId(), kind, owner.id, states).also { jobs[it.id] = it }

    /** Called when a job reaches its last state: the owner gets the result as a work, an asset and a notification. */
    fun finish(job: StubJob, title: String) {
        if (job.resultUrl != null) return
        val owner = users[job.ownerId] ?: return
        job.resultUrl = placeholderVideo
        job.coverUrl = placeholderImage
        val song = songs.firstOrNull { it.id == job.input["musicId"] } ?: songs.first()
        val mv = StubMv(
            nextId(), title, job.input["prompt"]?.toString().orEmpty(), song.id, placeholderVideo, placeholderImage,
            job.input["aspectRatio"]?.toString() ?: "9:16", 0, owner.name, job.kind, now(),
        )
        mvs += mv
        owner.works.add(0, mv.id)
        addAsset(owner, "VIDEO", title, placeholderVideo, job.kind, job.id.toString())
        notify(owner, "Your video is ready", title, "\"$title\" has finished rendering.", "jalderel://work/${mv.id}")
    }

    fun job(id: Long?, kind: String, owner: StubUser): StubJob? = jobs[id]?.takeIf { it.kind == kind && it.ownerId == owner.id }

    fun jobBy(kind: String, owner: StubUser, key: String, value: Any?): StubJob? =
        jobs.values.filter { it.kind == kind && it.ownerId == owner.id && it.input[key] == value }.maxByOrNull { it.id }

    companion object {
        const val SIGN_UP_CREDITS = 200

        /** operationDirection of a credit record as the app reads it: 1 income, 2 expense. */
        const val EXPENSE = 2
        const val PLACEHOLDER_IMAGE = "placeholder/image.png"
        const val PLACEHOLDER_VIDEO = "placeholder/video.mp4"
        const val PLACEHOLDER_AUDIO = "placeholder/audio.mp3"
        const val SUBSCRIPTION = "BILLING_PRODUCT_TYPE_SUBSCRIPTION"
        const val TOPUP = "BILLING_PRODUCT_TYPE_CREDIT_TOPUP"

        /** A five-second MP4 that players can read: one H.263 video track (128x96, a blank frame a second), not pictures. */
        private val PLACEHOLDER_MP4 = placeholderMp4(seconds = 5, width = 128, height = 96)

        /** The file-type box, the movie's boxes (one video track, its sample table) and the samples. */
        private fun placeholderMp4(seconds: Int, width: Int, height: Int): ByteArray {
            fun ints(vararg v: Int) = ByteBuffer.allocate(4 * v.size).apply { v.forEach { putInt(it) } }.array()
            fun shorts(vararg v: Int) = ByteBuffer.allocate(2 * v.size).apply { v.forEach { putShort(it.toShort()) } }.array()
            fun box(type: String, vararg parts: ByteArray): ByteArray = parts.fold(ByteArray(0), ByteArray::plus).let { ints(8 + it.size) + type.toByteArray() + it }
            fun full(type: String, flags: Int, vararg parts: ByteArray) = box(type, ints(flags), *parts)
            val ms = seconds * 1000
            val matrix = ints(0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000)
            // A picture start code, then blank bytes.
            val sample = byteArrayOf(0, 0, 0x80.toByte(), 2) + ByteArray(12)
            val ftyp = box("ftyp", "isom".toByteArray(), ints(0x200), "isommp41".toByteArray())
            fun moov(dataOffset: Int): ByteArray {
                val entry = box("H263", ByteArray(6), shorts(1), ByteArray(16), shorts(width, height), ints(0x480000, 0x480000, 0), shorts(1), ByteArray(32), shorts(0x18, -1))
                val stbl = box("stbl", full("stsd", 0, ints(1), entry), full("stts", 0, ints(1, seconds, 1000)), full("stsc", 0, ints(1, 1, seconds, 1)), full("stsz", 0, ints(sample.size, seconds)), full("stco", 0, ints(1, dataOffset)))
                val minf = box("minf", full("vmhd", 1, ByteArray(8)), box("dinf", full("dref", 0, ints(1), full("url ", 1))), stbl)
                val mdia = box("mdia", full("mdhd", 0, ints(0, 0, 1000, ms), shorts(0x55c4, 0)), full("hdlr", 0, ints(0), "vide".toByteArray(), ByteArray(13)), minf)
                val tkhd = full("tkhd", 3, ints(0, 0, 1, 0, ms), ByteArray(16), matrix, ints(width shl 16, height shl 16))
                return box("moov", full("mvhd", 0, ints(0, 0, 1000, ms, 0x10000), shorts(0x100), ByteArray(10), matrix, ByteArray(24), ints(2)), box("trak", tkhd, mdia))
            }
            val head = ftyp + moov(ftyp.size + moov(0).size + 8)
            return head + box("mdat", *Array(seconds) { sample })
        }

        /** One silent MPEG audio frame header followed by padding: a placeholder. */
        private val PLACEHOLDER_MP3 = byteArrayOf(0xFF.toByte(), 0xFB.toByte(), 0x90.toByte(), 0x64) + ByteArray(413)

        private fun onePixelPng(): ByteArray {
            val out = ByteArrayOutputStream()
            ImageIO.write(BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, 0x6A4CFF) }, "png", out)
            return out.toByteArray()
        }
    }
}

/** An agent session (createAiAgentSessions) with the parameters it was created with. */
class StubSession(val id: Long, val ownerId: Long, val flowUuid: String, val params: Map<String, Any?>) {
    var title: String? = (params["prompt"] as? String)?.take(40)
}

/** A Fast Agent thread: its messages, runs and assets. */
class StubThread(val id: String, val ownerId: Long, val kind: String) {
    val messages = mutableListOf<Map<String, Any?>>()
    val assets = mutableListOf<Map<String, Any?>>()
    val events = mutableListOf<Map<String, Any?>>()
    var activeRunId: String? = null
    var lastRunId: String? = null
    var autoMode = false
    val stages = linkedMapOf<String, String>()
    /** The MV agent's planned shots (one per phrase of the first prompt). */
    val shots = mutableListOf<String>()
    /** The MV agent's reference images' prompts (one per shot until changed). */
    val references = mutableListOf<String>()
    val operations = mutableMapOf<String, StubJob>()
}
