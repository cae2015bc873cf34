package com.jalderel.ai.feature.profile

/** How a task of the profile's preview is drawn: pending and running tasks count as in progress. */
enum class TaskPreviewStatus { IN_PROGRESS, COMPLETED, FAILED }
