// ByteString's constructor, its cached utf8 text and the hex digit helper are not public in okio.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.welratra

import androidx.media3.extractor.text.SubtitleParser
import androidx.media3.extractor.text.SubtitleParser.Factory as SubtitleParserFactory

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.media3.common.Format

import com.jalderel.ai.feature.create.mv.generation.ActiveTab
import com.jalderel.ai.feature.create.mv.generation.MvAgentGenerationActivity
import com.jalderel.ai.feature.create.mv.generation.MvStage
import com.jalderel.ai.ui.widgets.share.ShareDrawerFragment

import com.google.crypto.tink.subtle.EngineWrapper as SignatureFactory

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.ConfigValue as JobBackoffPolicy
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig.Flag as JobConstraint
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig as JobSchedulerConfig

import javax.inject.Provider as ValueProvider

import com.google.android.datatransport.runtime.time.WallTimeClock

import com.google.android.datatransport.Priority as JobPriority

import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.security.Signature
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.HashSet

import kotlin.text.Charsets

import okio.ByteString
import okio.checkOffsetAndCount
import okio.internal.decodeHexDigit

/**
 * Serves as a subtitle parser factory that accepts no format, a Signature engine factory backed by
 * java.security, and a provider of a transport job scheduler configuration; the companion adds
 * byte string helpers and builders for a share drawer and a generation screen intent.
 */
class MvAppFactory : SubtitleParserFactory, SignatureFactory<Signature>, ValueProvider<JobSchedulerConfig> {

    /**
     * Returns the same constant behavior for every format.
     */
    public override fun getCueReplacementBehavior(format: Format): Int = 1

    /**
     * Always throws, which matches supportsFormat returning false for every format.
     */
    public override fun create(format: Format): SubtitleParser {
        throw IllegalStateException("This SubtitleParser.Factory doesn't support any formats.")
    }

    override fun supportsFormat(format: Format): Boolean = false

    /**
     * Searches all installed providers when none is given, otherwise asks only that provider;
     * NoSuchAlgorithmException reaches the caller if the algorithm is unavailable.
     */
    @Throws(NoSuchAlgorithmException::class)
    public override fun getInstance(algorithm: String, provider: Provider?): Signature {
        return if (provider == null) {
            Signature.getInstance(algorithm)
        } else {
            Signature.getInstance(algorithm, provider)
        }
    }

    /**
     * Builds a new configuration on each call, using wall-clock time and one backoff policy per
     * priority: base delay 30000 ms for DEFAULT, 1000 ms for HIGHEST and 86400000 ms (one day) for
     * VERY_LOW, each with a one-day maximum delay.
     */
    override fun get(): JobSchedulerConfig {
        val clock = WallTimeClock()
        val map = HashMap<JobPriority, JobBackoffPolicy>()
        // Shared by the DEFAULT and HIGHEST policies, so neither sets any device constraint.
        val noConstraints: Set<JobConstraint> = Collections.emptySet()

        val defaultPolicy = JobBackoffPolicy.builder().setDelta(30000L).setMaxAllowedDelay(86400000L).setFlags(noConstraints).build()
        map.put(JobPriority.DEFAULT, defaultPolicy)

        val highestPolicy = JobBackoffPolicy.builder().setDelta(1000L).setMaxAllowedDelay(86400000L).setFlags(noConstraints).build()
        map.put(JobPriority.HIGHEST, highestPolicy)

        // Only this policy carries a constraint: DEVICE_IDLE, held in an unmodifiable set.
        val veryLowPolicy = JobBackoffPolicy.builder().setDelta(86400000L).setMaxAllowedDelay(86400000L)
            .setFlags(Collections.unmodifiableSet(HashSet(Arrays.asList(JobConstraint.DEVICE_IDLE)))).build()
        map.put(JobPriority.VERY_LOW, veryLowPolicy)

        // Counts keys against the enum, so the check passes only if every JobPriority value got a
        // policy above.
        if (map.keys.size < JobPriority.values().size) {
            throw IllegalStateException("Not all priorities have been configured")
        }

        // Folds each map entry into a single builder seeded with the clock, so a new priority
        // needs only another map.put above.
        return map.entries.fold(JobSchedulerConfig.builder().setClock(clock)) { builder, entry -> builder.addConfig(entry.key, entry.value) }.build()
    }

    companion object {
        /**
         * Exposed as a plain static field; it starts null and stays null until a caller assigns
         * it.
         */
        @JvmField
        var instance: MvAppFactory? = null

        @JvmStatic
        fun String.decodeHex(): ByteString {
            // Every two hex digits become one byte, high digit first; an odd length fails here
            // with IllegalArgumentException.
            require(length % 2 == 0) { "Unexpected hex string: $this" }

            val result = ByteArray(length / 2)
            for (i in result.indices) {
                // The first digit shifted left 4 fills the high nibble and the second fills the
                // low one, e.g. "1f" gives 16 + 15 = 31.
                val d1 = decodeHexDigit(this[i * 2]) shl 4
                val d2 = decodeHexDigit(this[i * 2 + 1])
                // toByte keeps the low 8 bits, so "ff" (255) is stored as -1.
                result[i] = (d1 + d2).toByte()
            }
            return ByteString(result)
        }

        /**
         * Accepts both the standard and the URL-safe alphabet, skips whitespace anywhere, and
         * returns null on any other character or an impossible length.
         */
        @JvmStatic
        fun String.decodeBase64(): ByteString? {
            // Ignore trailing '=' padding and whitespace chars.
            var limit = length
            // Trims from the end only, so an '=' inside the text stays in range and reaches the
            // else branch below, which returns null.
            while (limit > 0) {
                val c = this[limit - 1]
                if (c != '=' && c != '\n' && c != '\r' && c != ' ' && c != '\t') {
                    break // The character is not padding or whitespace.
                }
                limit--
            }

            // If the input includes internal padding or is otherwise malformed, abort.
            val out = ByteArray((limit * 6L / 8L).toInt())
            // outCount indexes the output, inCount counts accepted sextets and word gathers their
            // bits; the buffer above, limit * 6 / 8 computed in Long, is an upper bound that
            // skipped whitespace can leave partly unfilled.
            var outCount = 0
            var inCount = 0
            var word = 0

            for (pos in 0 until limit) {
                val c = this[pos]

                val bits: Int
                // Maps each character to its 6-bit value, e.g. 'z' gives 25 + 26 = 51 and '9'
                // gives 9 + 52 = 61.
                when (c) {
                    in 'A'..'Z' -> bits = c - 'A'
                    in 'a'..'z' -> bits = c - 'a' + 26
                    in '0'..'9' -> bits = c - '0' + 52
                    '+', '-' -> bits = 62
                    '/', '_' -> bits = 63
                    '\n', '\r', ' ', '\t' -> continue
                    else -> return null
                }

                // Append this char's 6 bits to the word.
                word = word shl 6 or bits

                // word is never cleared; older bits shift past bit 24, and toByte later drops
                // them.
                inCount++
                if (inCount % 4 == 0) {
                    // After each fourth sextet the low 24 bits split into three bytes, high to
                    // low, e.g. "TWFu" gives 0x4D616E, which is bytes 4D 61 6E.
                    out[outCount++] = (word shr 16).toByte()
                    out[outCount++] = (word shr 8).toByte()
                    out[outCount++] = word.toByte()
                }
            }

            // Leftover sextets after the last full group; a single sextet holds only 6 bits, too
            // few for a byte, so the input is rejected.
            when (inCount % 4) {
                1 -> return null // We read 1 sextet after the last full slice of 4 sextets.
                2 -> { // We read 2 sextets, the last 8 bits are in 2 msbs of ByteString.
                    // The 12 leftover bits move up by 12 and back down by 16, leaving their top 8
                    // as one byte, e.g. "TQ" gives 0x4D0 and then 0x4D.
                    out[outCount++] = (word shl 12 shr 16).toByte()
                }
                3 -> { // We read 3 sextets, the last 16 bits are in 4 msbs of ByteString.
                    // Shifting by 6 lines the 18 bits up as if a zero fourth sextet had arrived,
                    // so the top 16 form two bytes and the last 2 are dropped.
                    word = word shl 6
                    out[outCount++] = (word shr 16).toByte()
                    out[outCount++] = (word shr 8).toByte()
                }
            }

            // Returns the buffer as is when it was filled exactly, e.g. 8 characters with no
            // whitespace fill all 6 bytes; otherwise a trimmed copy.
            return when (outCount) {
                out.size -> ByteString(out)
                else -> ByteString(Arrays.copyOf(out, outCount))
            }
        }

        @JvmStatic
        fun String.encodeUtf8(): ByteString {
            // Stores the source string as the ByteString's cached utf8 text next to its encoded
            // bytes.
            return ByteString(toByteArray(Charsets.UTF_8)).also { it.utf8 = this }
        }

        @JvmStatic
        fun newShareDrawer(defaultsMask: Int, title: String, cover: String?): ShareDrawerFragment {
            // Bit 4 of the mask selects the default cover, which is none.
            val coverArg = if ((defaultsMask and 4) != 0) null else cover
            // A mask of 5 has bit value 4 set, so even a non-null cover is left out, while a mask
            // of 1 keeps it; "title" is always stored.
            return ShareDrawerFragment().apply {
                arguments = Bundle().apply {
                    putString("title", title)
                    // When no cover is used the "cover" key is absent rather than set to null.
                    if (coverArg != null) {
                        putString("cover", coverArg)
                    }
                }
            }
        }

        /**
         * Opens the generation screen on the chat tab and the input analysis stage, both passed as
         * enum names; optional text extras are omitted when null or blank, e.g. a createPrompt of
         * spaces adds no create_prompt key.
         */
        @JvmStatic
        fun createMvGenerationIntent(context: Context, taskId: String, mode: String, createPrompt: String?, fastAgentInitialized: Boolean, agentKind: String?, createType: String?): Intent {
            val initialTab = ActiveTab.Chat
            val initialStage = MvStage.InputAnalysis
            val intent = Intent(context, MvAgentGenerationActivity::class.java)
            intent.putExtra("task_id", taskId)
            intent.putExtra("mode", mode)
            intent.putExtra("initial_tab", initialTab.name)
            intent.putExtra("initial_stage", initialStage.name)
            if (!createPrompt.isNullOrBlank()) {
                intent.putExtra("create_prompt", createPrompt)
            }
            // Always written, so a reader gets an explicit false rather than a missing key.
            intent.putExtra("fast_agent_initialized", fastAgentInitialized)
            if (!agentKind.isNullOrBlank()) {
                intent.putExtra("agent_kind", agentKind)
            }
            if (!createType.isNullOrBlank()) {
                intent.putExtra("create_type", createType)
            }
            return intent
        }

        @JvmStatic
        fun ByteArray.ofBytes(): ByteString {
            // With offset 0 and count equal to size, the range check covers the whole array.
            checkOffsetAndCount(size.toLong(), 0, size.toLong())
            // The ByteString gets a copy of the array, so later writes to the caller's array do
            // not reach it.
            return ByteString(copyOfRange(0, size))
        }
    }
}
