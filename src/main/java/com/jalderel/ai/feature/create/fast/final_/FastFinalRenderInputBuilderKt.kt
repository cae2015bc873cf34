/*
 * Converts legacy or versioned task details into a render input. Both entry points turn URLs,
 * durations and resolution into a FastFinalInput, and buildRenderInput then lays the clips end to
 * end on a 30 fps timeline, adds an optional music overlay over the whole duration, and builds the
 * result as JSON. Media URLs and missing slice durations are looked up in maps supplied by the
 * caller, first by the full URL and then by its URI path. A missing or non-positive duration
 * throws FastFinalRenderInputUnresolvedException rather than producing an empty timeline.
 */
package com.jalderel.ai.feature.create.fast.final_

import app.image.SwitchFunction1
import com.jalderel.ai.spec.fast.final_.FastFinalRenderInput
import com.jalderel.ai.spec.fast.final_.FastJsonValue
import com.jalderel.ai.spec.fast.final_.FastLegacyTaskDetail
import com.jalderel.ai.spec.fast.final_.FastRenderStyleConfig
import com.jalderel.ai.spec.fast.final_.FastVersionedTaskDetail

import java.math.BigDecimal
import java.net.URI

import kotlin.math.roundToInt

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

/** Builds the final render input from the slices, or from the root video when there are none. */
private fun buildRenderInput(input: FastFinalInput): FastFinalRenderInput {
  // A side that is null, zero, negative or non-finite becomes null, so the explicit resolution is
  // used only when both sides are valid.
  val width = input.resolution?.width.positiveOrNull()?.roundToPx()
  val height = input.resolution?.height.positiveOrNull()?.roundToPx()
  // Known aspect ratios map to fixed sizes. Any other "W:H" keeps a height of 1080 and scales the
  // width, so "21:9" gives 21 * 1080 / 9 = 2520 by 1080. Anything that doesn't parse gives
  // 1920x1080.
  val size = when {
    width != null && height != null -> width to height
    input.aspectRatio == "16:9" -> 1280 to 720
    input.aspectRatio == "9:16" -> 1080 to 1920
    input.aspectRatio == "1:1" -> 1080 to 1080
    input.aspectRatio == "4:5" -> 1080 to 1350
    else -> {
      val ratioParts = input.aspectRatio.orEmpty().split(":").mapNotNull { it.toDoubleOrNull() }
      if (ratioParts.size == 2 && ratioParts[0] > 0 && ratioParts[1] > 0) {
        ((ratioParts[0] * 1080 / ratioParts[1]).roundToInt()) to 1080
      } else 1920 to 1080
    }
  }

  val clipOverlays = mutableListOf<JsonObject>()
  val duration: Double
  // With no slices, the root video becomes one clip from frame 0. For example, 12.5 s becomes 375
  // frames, and the clip is never shorter than 1 frame.
  if (input.slices.isEmpty()) {
    val videoUrl = input.videoUrl ?: throw unresolvedDurationError("root video")
    duration = requirePositiveDuration(input.totalDurationSeconds, "root video")
    clipOverlays += buildVideoClip(
      1, videoUrl, videoUrl, 0, (30 * duration).roundToInt().coerceAtLeast(1),
      size, null, styleKind = 1,
    )
  } else {
    // Every slice needs a positive duration. One missing value fails the whole build instead of
    // dropping that slice.
    val slicePrimaryDurations = input.slices.mapIndexed { index, slice ->
      requirePositiveDuration(slice.durationSeconds, "video slice ${index + 1}")
    }
    duration = slicePrimaryDurations.sum().positiveOrNull() ?: throw unresolvedDurationError("video timeline")
    // Frame bounds are rounded from cumulative seconds rather than from rounded lengths, so
    // rounding errors don't add up. Two slices of 1.01 s give frames 0 to 30 and then 30 to 61
    // (30.3 rounds to 30, 60.6 rounds to 61).
    var cursor = 0.0
    input.slices.forEachIndexed { index, slice ->
      val from = (cursor * 30).roundToInt()
      val to = ((slicePrimaryDurations[index] + cursor) * 30).roundToInt()
      val clipDuration = to - from
      // Slice ids start at 1000. The content field gets the cover URL, or the video URL when there
      // is no cover.
      clipOverlays += buildVideoClip(
        1_000 + index, slice.url, slice.coverUrl ?: slice.url, from,
        clipDuration.coerceAtLeast(1), size, slicePrimaryDurations[index], styleKind = 0,
      )
      cursor += slicePrimaryDurations[index]
    }
  }

  // The music overlay starts at frame 0 and lasts the full computed duration. It sits on row 1,
  // while video clips use row 0.
  input.musicUrl?.let { musicUrl ->
    clipOverlays += buildJsonObject {
      put("id", 999)
      put("type", "sound")
      put("src", musicUrl)
      put("content", musicUrl)
      put("from", 0)
      put("durationInFrames", (30 * duration).roundToInt().coerceAtLeast(1))
      put("left", 0)
      put("top", 0)
      put("width", 0)
      put("height", 0)
      put("row", 1)
      put("isDragging", false)
      put("rotation", 0)
      put("mediaSrcDuration", duration)
      put("assetSource", "ai")
      putJsonObject("styles") { SwitchFunction1(28)(this) }
    }
  }

  require(clipOverlays.isNotEmpty()) { "Final task detail has no playable media" }

  val renderJson = buildJsonObject {
    put("overlays", JsonArray(clipOverlays))
    // The total length is the latest end frame among all overlays, read back from each overlay's
    // "from" and "durationInFrames" fields.
    put("durationInFrames", clipOverlays.maxOf { overlay ->
      val fields = overlay.jsonObject
      requireNotNull(fields["from"]).jsonPrimitive.content.toInt() + requireNotNull(fields["durationInFrames"]).jsonPrimitive.content.toInt()
    })
    put("width", size.first)
    put("height", size.second)
    put("fps", 30)
    put("src", "")
  }
  // The config holds the same JSON twice, once as a typed value tree and once as its string form.
  return FastFinalRenderInput(
    config = FastRenderStyleConfig(renderJson.toJsonValue(), renderJson.toString()),
    watermark = input.watermark,
  )
}

internal fun fromLegacyTaskDetail(
  detail: FastLegacyTaskDetail,
  manifestTotalDurationSeconds: Double?,
  resolvedSliceDurationsSeconds: Map<String, Double>,
  resolvedMediaUrls: Map<String, String>,
): FastFinalRenderInput =
  buildRenderInput(
    FastFinalInput(
      videoUrl = detail.videoUrl.nonEmptyOrNull()?.resolveMediaUrl(resolvedMediaUrls),
      musicUrl = detail.musicUrl.nonEmptyOrNull()?.resolveMediaUrl(resolvedMediaUrls),
      aspectRatio = detail.aspectRatio,
      totalDurationSeconds = detail.videoInfo?.duration.positiveOrNull()
        ?: manifestTotalDurationSeconds.positiveOrNull(),
      resolution = detail.videoInfo?.resolution?.let { FastFinalResolution(it.width, it.height) },
      watermark = detail.videoInfo?.watermark,
      slices = detail.sliceVideos.mapNotNull { slice ->
        val url = slice.videoUrl.nonEmptyOrNull() ?: return@mapNotNull null
        FastFinalSlice(
          url = url.resolveMediaUrl(resolvedMediaUrls),
          coverUrl = slice.coverUrl.nonEmptyOrNull(),
          durationSeconds = slice.durationSeconds.positiveOrNull() ?: url.resolveSliceDuration(resolvedSliceDurationsSeconds),
        )
      },
    ),
  )

internal fun fromVersionedTaskDetail(
  detail: FastVersionedTaskDetail,
  manifestTotalDurationSeconds: Double?,
  resolvedSliceDurationsSeconds: Map<String, Double>,
  resolvedMediaUrls: Map<String, String>,
): FastFinalRenderInput =
  buildRenderInput(
    FastFinalInput(
      videoUrl = detail.generatedVideoUrl.nonEmptyOrNull()?.resolveMediaUrl(resolvedMediaUrls),
      musicUrl = detail.musicUrl.nonEmptyOrNull()?.resolveMediaUrl(resolvedMediaUrls),
      aspectRatio = detail.aspectRatio,
      totalDurationSeconds = manifestTotalDurationSeconds.positiveOrNull(),
      slices = detail.slices.mapNotNull { slice ->
        val url = slice.videoUrl.nonEmptyOrNull() ?: return@mapNotNull null
        FastFinalSlice(
          url = url.resolveMediaUrl(resolvedMediaUrls),
          coverUrl = slice.coverUrl.nonEmptyOrNull(),
          durationSeconds = slice.durationSeconds.positiveOrNull() ?: url.resolveSliceDuration(resolvedSliceDurationsSeconds),
        )
      },
    ),
  )

private fun String?.nonEmptyOrNull(): String? = if (isNullOrEmpty()) null else this

/**
 * Rejects NaN, infinities, zero and negative values.
 */
private fun Double?.positiveOrNull(): Double? = this?.takeIf { it.isFinite() && it > 0 }

private fun requirePositiveDuration(value: Double?, context: String): Double =
  value.positiveOrNull() ?: throw unresolvedDurationError(context)

private fun Double.roundToPx(): Int? = takeIf { it.isFinite() && it > 0 }?.roundToInt()

// Looks up the URL itself first, then its path.
private fun String.resolveMediaUrl(resolvedUrls: Map<String, String>): String =
  resolvedUrls[this]
    ?: runCatching { URI(this).path }.getOrNull()?.let(resolvedUrls::get)
    ?: this

/**
 * Uses the same full-URL-then-path lookup as resolveMediaUrl. A stored value that isn't positive
 * counts as missing, and a URI that fails to parse skips the path lookup. resolveMediaUrl instead
 * falls back to the original string.
 */
private fun String.resolveSliceDuration(resolvedDurations: Map<String, Double>): Double? =
  resolvedDurations[this]?.positiveOrNull()
    ?: runCatching { URI(this).path }.getOrNull()?.let { resolvedDurations[it].positiveOrNull() }

/**
 * Converts the tree recursively. Strings are checked first, so a quoted "true" stays a string.
 * Other primitives become booleans or numbers, and number content that doesn't parse becomes zero.
 */
private fun JsonElement.toJsonValue(): FastJsonValue =
  when (this) {
    JsonNull -> FastJsonValue.Null
    is JsonObject -> FastJsonValue.ObjectValue(mapValues { (_, value) -> value.toJsonValue() })
    is JsonArray -> FastJsonValue.ArrayValue(map { it.toJsonValue() })
    is JsonPrimitive -> when {
      isString -> FastJsonValue.StringValue(content)
      booleanOrNull != null -> FastJsonValue.BooleanValue(booleanOrNull == true)
      else -> FastJsonValue.NumberValue(content.toBigDecimalOrNull() ?: BigDecimal.ZERO)
    }
  }

private fun unresolvedDurationError(context: String): FastFinalRenderInputUnresolvedException =
  FastFinalRenderInputUnresolvedException("Final render requires a resolved duration for $context")

/**
 * Each video clip fills the whole canvas from the origin on row 0. mediaSrcDuration is written
 * only when given, so the root-video clip leaves it out.
 */
private fun buildVideoClip(
  id: Int,
  src: String,
  content: String,
  from: Int,
  durationInFrames: Int,
  size: Pair<Int, Int>,
  mediaSrcDuration: Double?,
  styleKind: Int,
): JsonObject = buildJsonObject {
  put("id", id)
  put("type", "video")
  put("src", src)
  put("content", content)
  put("from", from)
  put("durationInFrames", durationInFrames)
  put("left", 0)
  put("top", 0)
  put("width", size.first)
  put("height", size.second)
  put("row", 0)
  put("isDragging", false)
  put("rotation", 0)
  put("videoStartTime", 0)
  mediaSrcDuration?.let { put("mediaSrcDuration", it) }
  put("assetSource", "ai")
  putJsonObject("styles", FastFinalPreviewStyleLambda(volume = 0, kind = 0))
}
