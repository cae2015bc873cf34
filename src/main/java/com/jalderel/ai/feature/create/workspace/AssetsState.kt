package com.jalderel.ai.feature.create.workspace

/**
 * What the photo "my assets" dialog shows, passed to it by name under "state": saved assets, none
 * yet, or a signed-out user (whose button asks for login instead of generating).
 */
enum class AssetsState { CONTENT, EMPTY, LOGGED_OUT }
