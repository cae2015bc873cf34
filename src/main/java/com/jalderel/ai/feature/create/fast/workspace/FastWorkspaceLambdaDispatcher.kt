/*
 * Routes one untyped argument to one of several small helpers, chosen by caseIndex. The helpers
 * are text formatters for headings, brief entries, bullets and capitalisation, key builders for
 * lyric lines and workspace assets, JSON setup and layer-style writers, and constant results.
 * invoke casts the argument to the type the chosen helper needs, so each index must be paired with
 * a matching argument or the cast throws ClassCastException. Indexes outside 0 to 28 return false,
 * and no state beyond caseIndex is kept.
 */
package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.create.FastCreateImageModel
import com.jalderel.ai.spec.fast.create.FastCreateVideoModel
import com.jalderel.ai.spec.fast.final_.FastFinalAssetVersion
import com.jalderel.ai.spec.fast.music.MusicLyricLine
import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import java.util.Locale
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.put

/**
 * One function object shared by several call sites; [caseIndex] selects the behaviour.
 */
internal class FastWorkspaceLambdaDispatcher(
    val caseIndex: Int,
) : (Any?) -> Any? {
    /**
     * Several indexes share a helper: 3, 7, 9, 10, 11, 13 and 19 all run configureJson and return
     * Unit, 14 and 15 both capitalise, and 16 and 17 both build asset version keys.
     */
    override fun invoke(p1: Any?): Any? {
        return when (caseIndex) {
            0 -> formatHeading((p1 as Pair<*, *>))
            1 -> colorLabel((p1 as FastCreativeBriefColor))
            2 -> formatBriefEntry((p1 as FastCreativeBriefEntry))
            3 -> configureJson((p1 as JsonBuilder))
            4 -> replaceSplitWord((p1 as MatchResult))
            5 -> lyricLineKey((p1 as MusicLyricLine))
            6 -> capitalizeWord((p1 as String))
            7 -> configureJson((p1 as JsonBuilder))
            8 -> sectionSummary((p1 as WorkspaceSection))
            9 -> configureJson((p1 as JsonBuilder))
            10 -> configureJson((p1 as JsonBuilder))
            11 -> configureJson((p1 as JsonBuilder))
            12 -> isJsonNullEntry((p1 as Map.Entry<*, *>))
            13 -> configureJson((p1 as JsonBuilder))
            14 -> capitalizeWordRoot((p1 as String))
            15 -> capitalizeWordRoot((p1 as String))
            16 -> assetVersionKey((p1 as FastWorkspaceAsset))
            17 -> assetVersionKey((p1 as FastWorkspaceAsset))
            18 -> trimPunctuation((p1 as MatchResult))
            19 -> configureJson((p1 as JsonBuilder))
            20 -> assetSnapshotKey((p1 as FastWorkspaceAsset))
            21 -> versionKey((p1 as FastFinalAssetVersion))
            22 -> payloadHash((p1 as FastWorkspaceAsset))
            23 -> bulletItem((p1 as String))
            24 -> acceptImageModel((p1 as FastCreateImageModel))
            25 -> acceptVideoModel((p1 as FastCreateVideoModel))
            26 -> ignoreResolution((p1 as com.jalderel.ai.feature.create.mvagent.MvResolution))
            27 -> putTopLayerStyle((p1 as JsonObjectBuilder))
            28 -> putLowerLayerStyle((p1 as JsonObjectBuilder))
            else -> false
        }
    }

    /**
     * Both pair parts are cast, so a non-String title throws; ("Intro", "Steps") gives "###
     * Intro\nSteps".
     */
    fun formatHeading(pair: Pair<*, *>): CharSequence {
        val title: String = pair.component1() as String
        val body: String? = pair.component2() as String?
        return StringBuilder().append("### ").append(title).append("\n").append(body).toString()
    }

    fun colorLabel(value: FastCreativeBriefColor): CharSequence {
        return value.label
    }

    /**
     * Title and meta are joined with " · " after dropping nulls, and that line is skipped when the
     * result is empty; the body goes on its own line. For example, title "Mood", no meta and body
     * "Warm" give "Mood\nWarm", and an entry with all three null gives "".
     */
    fun formatBriefEntry(entry: FastCreativeBriefEntry): CharSequence {
        return buildList {
            listOfNotNull(entry.title, entry.meta)
                .joinToString(" · ")
                .takeIf { it.isNotEmpty() }
                ?.let { add(it) }
            entry.body?.let { add(it) }
        }.joinToString("\n")
    }

    /**
     * Lets decoding skip JSON fields that the target class does not declare, instead of failing on
     * them.
     */
    fun configureJson(builder: JsonBuilder) {
        builder.ignoreUnknownKeys = true
    }

    /**
     * Only the exact forms "Split", "Splits" and "splits" keep their own case and number; any
     * other match, such as "split" or "SPLIT", becomes "section".
     */
    fun replaceSplitWord(match: MatchResult): CharSequence {
        return when (match.value) {
            "Split" -> "Section"
            "Splits" -> "Sections"
            "splits" -> "sections"
            else -> "section"
        }
    }

    /**
     * Joins source index, start time and text with colons, so identical text at different
     * positions still gets distinct keys.
     */
    fun lyricLineKey(line: MusicLyricLine): CharSequence {
        return "${line.sourceIndex}:${line.startSeconds}:${line.text}"
    }

    /**
     * Upper-cases one char with Character.toUpperCase and ignores locale, so "beat" becomes
     * "Beat"; an empty string is returned unchanged.
     */
    fun capitalizeWord(value: String): String {
        if (value.isEmpty()) return value
        val c: Char = value[0]
        val rest: String = value.substring(1)
        return Character.toUpperCase(c).toString() + rest
    }

    fun sectionSummary(section: WorkspaceSection): CharSequence {
        return section.summary
    }

    fun isJsonNullEntry(entry: Map.Entry<*, *>): Boolean {
        return entry.value is JsonNull
    }

    /**
     * Upper-cases the first char as a String under Locale.ROOT, which can produce more than one
     * char, for example "ß" becomes "SS".
     */
    fun capitalizeWordRoot(value: String): String {
        var result: String = value
        if (result.length > 0) {
            result = value[0].toString().uppercase(Locale.ROOT) + value.substring(1)
        }
        return result
    }

    /**
     * The key is id:version:payloadHash, with the hash in hex; a missing version or payload leaves
     * an empty segment, so id "a1" with neither gives "a1::".
     */
    fun assetVersionKey(asset: FastWorkspaceAsset): Any {
        val hash: String? = asset.payload?.let { Integer.toHexString(it.hashCode()) }
        return listOf(asset.id, asset.version?.toString() ?: "", hash ?: "").joinToString(":")
    }

    /**
     * Strips only trailing punctuation, so "end!?" gives "end" while inner marks stay.
     */
    fun trimPunctuation(match: MatchResult): Any {
        return match.value.trimEnd('.', ',', ';', ':', '!', '?')
    }

    /**
     * Adds type, flowIndex, createdAt and previewUrl to the version key, so a change in any of
     * them yields a new key; each null field becomes an empty segment between colons.
     */
    fun assetSnapshotKey(asset: FastWorkspaceAsset): Any {
        val hash: String? = asset.payload?.let { Integer.toHexString(it.hashCode()) }
        return listOf(
            asset.id,
            asset.type,
            asset.flowIndex ?: "",
            asset.version?.toString() ?: "",
            asset.createdAt ?: "",
            asset.previewUrl ?: "",
            hash ?: "",
        ).joinToString(":")
    }

    fun versionKey(version: FastFinalAssetVersion): String {
        return version.key
    }

    /**
     * Uses the same hex hash as the key builders, or "" when there is no payload.
     */
    fun payloadHash(asset: FastWorkspaceAsset): String {
        val hash: String? = asset.payload?.let { Integer.toHexString(it.hashCode()) }
        return hash ?: ""
    }

    /**
     * Prefixes a bullet character and a space, so "Kick" becomes "• Kick".
     */
    fun bulletItem(item: String): String {
        return "\u2022 $item"
    }

    /**
     * Returns true for every image model.
     */
    fun acceptImageModel(model: FastCreateImageModel): Boolean {
        return true
    }

    /**
     * Returns true for every video model.
     */
    fun acceptVideoModel(model: FastCreateVideoModel): Boolean {
        return true
    }

    /**
     * Returns null for every resolution.
     */
    fun ignoreResolution(resolution: com.jalderel.ai.feature.create.mvagent.MvResolution): Nothing? {
        return null
    }

    /**
     * The top layer fills its box with cover fit and sits at zIndex 100, above the lower layer's
     * 50, with volume 0 so it plays muted.
     */
    fun putTopLayerStyle(builder: JsonObjectBuilder) {
        builder.put(
            "objectFit",
            "cover",
        )
        builder.put(
            "opacity",
            1,
        )
        builder.put(
            "zIndex",
            100,
        )
        builder.put(
            "volume",
            0,
        )
    }

    /**
     * No objectFit is written here, and volume 1 means the audio comes from this lower layer
     * rather than the muted top one.
     */
    fun putLowerLayerStyle(builder: JsonObjectBuilder) {
        builder.put(
            "opacity",
            1,
        )
        builder.put(
            "zIndex",
            50,
        )
        builder.put(
            "volume",
            1,
        )
    }
}
