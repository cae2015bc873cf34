package com.jalderel.ai.feature.create.workspace

/** Where a prompt asset came from: the user's own upload or an official pick. */
enum class ResourceSource { UPLOAD, OFFICIAL_PICK }
