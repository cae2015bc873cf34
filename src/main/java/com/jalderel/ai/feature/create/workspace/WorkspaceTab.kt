package com.jalderel.ai.feature.create.workspace

/** Tabs of the create workspace: the chat composer and the gallery. */
enum class WorkspaceTab { CHAT, GALLERY }

typealias CreateWorkspaceTab = WorkspaceTab
