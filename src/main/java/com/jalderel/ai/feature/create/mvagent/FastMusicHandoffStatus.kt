package com.jalderel.ai.feature.create.mvagent

/** Phases of a music handoff; MvAgentSwitchMaps indexes them by position, so keep the order. */
enum class FastMusicHandoffStatus {
    IDLE, RESOLVING_URL, SAVING_URL, ANALYZING, VALIDATING, REQUESTING_SIGN, UPLOADING, FINALIZING, READY, FAILED
}
