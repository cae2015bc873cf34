package com.jalderel.ai.feature.create.fast.workspace

import com.jalderel.ai.spec.fast.workspace.FastWorkspaceAsset
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

private val styleJson = Json { ignoreUnknownKeys = true }

internal fun FastWorkspaceAsset.toStyleCard(): FastVisualStyleNormalized? {
    val payloadText = payload ?: return null
    // A null payload, malformed JSON, or a root that is not an object all yield null instead of
    // throwing.
    val root = runCatching { styleJson.parseToJsonElement(payloadText.value) as? JsonObject }.getOrNull() ?: return null
    // A selected style is honoured only when genre_readings has at least one object. Otherwise the
    // id, title and image come only from the fallbacks.
    val selectedReference = if (root.objectList("genre_readings").isNotEmpty()) {
        root.objectList("selected_styles").firstOrNull()
    } else null
    val selectedId = selectedReference?.stringField("id")

    // The style card with the matching id wins over the selected reference for name and image URL.
    val selectedCard = selectedId
        ?.let { id -> root.objectList("style_cards").firstOrNull { it.stringField("id") == id } }

    val title =
        selectedCard?.stringField("name") ?: selectedReference?.stringField("name")
    val imageUrl = AssetUrls.resolve(
        selectedCard?.stringField("image_url") ?: selectedReference?.stringField("image_url"),
        mediaOrigin,
    )
    val fallbackTitle = root.stringField("visual_style")
    val rationale = root.stringField("rationale")
    val commonStyleBlock = root.stringField("common_style_block")
    // The first key whose array yields a usable entry wins. An empty "palette" falls through to
    // "color_palette".
    val palette = sequenceOf("palette", "color_palette", "colorPalette")
        .firstNotNullOfOrNull { key ->
            val values = (root[key] as? JsonArray)
                ?.mapNotNull { item ->
                    when (item) {
                        is JsonPrimitive ->
                            item.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
                        is JsonObject ->
                            listOf("hex", "value", "color", "color_value", "colorValue")
                                .firstNotNullOfOrNull { field -> item.stringField(field) }
                        else -> null
                    }
                }.orEmpty()
            values.takeIf { it.isNotEmpty() }
        }
        .orEmpty()
    val referenceFilms = (root["reference_films"] as? JsonArray)
        ?.mapNotNull { (it as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf(String::isNotEmpty) }
        .orEmpty()
    val lighting = root.stringField("lighting")
    val texture = root.stringField("texture")
    // Null is returned only when every field is absent. Any single field is enough to produce a
    // card named "Visual Style" by default.
    if (
        selectedId == null &&
        title == null &&
        imageUrl == null &&
        fallbackTitle == null &&
        rationale == null &&
        commonStyleBlock == null &&
        palette.isEmpty() &&
        referenceFilms.isEmpty() &&
        lighting == null &&
        texture == null
    ) return null
    return FastVisualStyleNormalized(
        selectedStyleId = selectedId,
        name = title ?: fallbackTitle ?: "Visual Style",
        description = rationale ?: commonStyleBlock,
        imageUrl = imageUrl,
        palette = palette,
        tags = referenceFilms,
        lighting = lighting,
        texture = texture,
        rationale = rationale,
        commonStyleBlock = commonStyleBlock,
    )
}

/**
 * Missing, JSON null, non-primitive and blank values all become null. Numbers and booleans come
 * back as their text.
 */
private fun JsonObject.stringField(name: String) =
    (this[name] as? JsonPrimitive)?.contentOrNull?.trim()?.takeIf { it.isNotEmpty() }
