/*
 * Enumerates three fixed tempo provenance constants, with no data attached.
 */
package com.jalderel.ai.spec.fast.music

enum class MusicTempoProvenance {
    MODEL_REPORTED,
    ESTIMATED,
    UNKNOWN
}
