/*
 * A data class that holds the workspace's tab, mode, prompt, persona, MV and photo settings,
 * compared by value.
 */
package com.jalderel.ai.feature.create.workspace

data class CreateWorkspaceSnapshot(
    val tab: WorkspaceTab,
    val mode: CreateMode,
    val prompt: String,
    val persona: PhotoPersona,
    val mvAspect: String,
    val mvResolution: String,
    val autoMode: Boolean,
    val generationMode: String,
    val isPublic: Boolean,
    val spotlight: Boolean,
    val photoResolution: String,
)
