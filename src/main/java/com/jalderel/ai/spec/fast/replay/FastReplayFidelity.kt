package com.jalderel.ai.spec.fast.replay

/** Fidelity scope of a loaded replay bundle. */
enum class FastReplayFidelity {
    /**
     * Declaration order fixes ordinals: SYNTHETIC is 0, FAITHFUL is 1.
     */
    SYNTHETIC,

    FAITHFUL,
}
