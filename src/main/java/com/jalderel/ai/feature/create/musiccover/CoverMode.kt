package com.jalderel.ai.feature.create.musiccover

/** Cover generation mode: AUTO lets the generator pick, MANUAL follows the prompt. */
enum class CoverMode {
    AUTO, MANUAL
}
