package com.jalderel.ai.feature.create.workspace

/** Photo karaoke output resolution; only 720p is offered. */
enum class PhotoResolution(val value: String) {
    P720("720p");

    fun label(): String = value.uppercase()
}
