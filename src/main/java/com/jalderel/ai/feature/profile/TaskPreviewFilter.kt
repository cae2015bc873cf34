package com.jalderel.ai.feature.profile

/** The chips above the profile's task preview; each maps to a task center filter. */
enum class TaskPreviewFilter { ALL, IN_PROGRESS, COMPLETED }
