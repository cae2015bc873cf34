package com.jalderel.ai.feature.create.workspace

/**
 * The create workspace's modes, in carousel order. Every mode is enabled and supported; the
 * lists stay separate because callers ask for each by its own name.
 */
enum class CreateMode {
    MUSIC_VIDEO, PHOTO_KARAOKE, ONBEAT, DANCE;

    companion object {
        val ordered: List<CreateMode> = entries.toList()

        @JvmField
        val orderedModes: ArrayList<CreateMode> = ArrayList(ordered)

        val carouselModes: List<CreateMode> = ordered

        val supportedModes: Set<CreateMode> = ordered.toSet()

        fun enabledModes(): Set<CreateMode> = supportedModes
    }
}

/** The create hub's name for [CreateMode]; `displayOrder` is the carousel order. */
typealias CreateWorkspaceMode = CreateMode

val CreateMode.Companion.displayOrder: List<CreateMode> get() = ordered
