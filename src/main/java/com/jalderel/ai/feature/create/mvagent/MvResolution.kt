package com.jalderel.ai.feature.create.mvagent

/** Music video output resolutions; [value] is the wire form ("720p"). */
enum class MvResolution(val value: String) {
    P720("720p"), P1080("1080p");

    val apiValue: String get() = value

    fun label(): String = value.uppercase()

    fun displayName(): String = label()

    companion object {
        /** Null when no entry has this wire value. */
        @JvmStatic
        fun findByValue(value: String): MvResolution? = entries.firstOrNull { it.value == value }
    }
}
