package com.jalderel.ai.feature.auth

/**
 * The confirm [action] and cancel [onClick] of a two-button bar, handed to its click listeners.
 */
class DialogCallbacks(
    val action: () -> Any,
    val onClick: () -> Any,
)
