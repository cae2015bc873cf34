package com.jalderel.ai.feature.auth.google

/**
 * Sign-in skipped: no web client id is configured, so no provider is asked.
 */
data object GoogleSignInUnavailable : GoogleAuthMarker
