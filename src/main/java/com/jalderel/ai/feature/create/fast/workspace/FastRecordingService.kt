package com.jalderel.ai.feature.create.fast.workspace

/** Injected into the fast workspace host (a Koin single); the host calls none of its members yet. */
class FastRecordingService
