/*
 * Turns prompt resources into file parts for the first chat message, and wraps documents into
 * snapshots and back. Parts keep input order and skip repeated ids and resources with no usable
 * link. The media type comes from the url extension for personas, and from the stored type or the
 * extension for other kinds. The filename extension is then mapped back from that media type.
 */
@file:JvmName("PromptDocumentKt")

package com.jalderel.ai.spec.fast.prompt

import java.util.Locale

fun buildFirstChatParts(resources: List<PromptNode.Resource>): List<FastFirstChatFilePart> {
    val seen = linkedSetOf<String>()
    return buildList {
        resources.forEach { resource ->
            if (!seen.add(resource.id)) return@forEach
            // url wins over imgUrl, and an empty string counts as missing; a resource with neither
            // is dropped.
            val uri = resource.url?.takeIf(String::isNotEmpty)
                ?: resource.imgUrl?.takeIf(String::isNotEmpty)
                ?: return@forEach
            val mediaType = if (resource.kind == FastResourceKind.PERSONA) {
                inferImageMediaType(uri)
            } else {
                resource.mediaType?.takeIf(String::isNotEmpty) ?: inferAudioMediaType(uri)
            }
            // Persona labels are used unchanged, while other labels are sanitized; a label "a/b"
            // with audio/mpeg becomes "a_b.mp3".
            val upstreamFilename = if (resource.kind == FastResourceKind.PERSONA) {
                "${resource.label}.${extensionForMediaType(mediaType)}"
            } else {
                "${sanitizeFilenameBase(resource.label)}.${extensionForMediaType(mediaType)}"
            }
            // Token, role and ordinal are kept only for personas, and musicId only for music.
            add(
                FastFirstChatFilePart(
                    mediaType = mediaType,
                    filename = upstreamFilename,
                    url = uri,
                    metadata = FastFirstChatResourceMetadata(
                        resourceKind = resource.kind.wireValue,
                        label = resource.label,
                        promptToken = resource.promptToken.takeIf { resource.kind == FastResourceKind.PERSONA },
                        roleKey = resource.roleKey?.wireValue.takeIf { resource.kind == FastResourceKind.PERSONA },
                        sourceSlot = resource.sourceSlot.wireValue,
                        ordinal = resource.ordinal.takeIf { resource.kind == FastResourceKind.PERSONA },
                        musicId = resource.musicId.takeIf { resource.kind == FastResourceKind.MUSIC }
                    )
                )
            )
        }
    }
}

private fun sanitizeFilenameBase(value: String): String {
    val sanitized = value
        .replace(Regex("""[\\/:*?"<>|]"""), "_")
        .trim()
    return sanitized.ifBlank { "resource" }
}

private fun inferImageMediaType(uri: String): String {
    return when (uri.urlExtension()) {
        "jpg", "jpeg" -> "image/jpeg"
        "webp" -> "image/webp"
        "gif" -> "image/gif"
        else -> "image/png"
    }
}

private fun inferAudioMediaType(uri: String): String {
    return when (uri.urlExtension()) {
        "wav" -> "audio/wav"
        "m4a" -> "audio/mp4"
        "ogg" -> "audio/ogg"
        else -> "audio/mpeg"
    }
}

private fun extensionForMediaType(mediaType: String): String {
    return when (mediaType) {
        "image/jpeg" -> "jpg"
        "image/webp" -> "webp"
        "image/gif" -> "gif"
        "audio/wav" -> "wav"
        "audio/mp4" -> "m4a"
        "audio/ogg" -> "ogg"
        "audio/mpeg" -> "mp3"
        else -> "png"
    }
}

/**
 * The query is cut off first, so "a.JPG?x=1" yields "jpg"; with no dot the result is empty, which
 * each inference maps to its default.
 */
private fun String.urlExtension(): String {
    return substringBefore('?')
        .substringAfterLast('.', missingDelimiterValue = "")
        .lowercase(Locale.ROOT)
}

fun PromptDocument.snapshot(): PromptDocumentSnapshot {
    return PromptDocumentSnapshot(this)
}

fun PromptDocumentSnapshot.restore(): PromptDocument {
    return document
}
