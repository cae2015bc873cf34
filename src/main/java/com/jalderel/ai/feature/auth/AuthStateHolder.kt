package com.jalderel.ai.feature.auth

/**
 * The app-wide sign-in state singleton that Koin registers (SingleDefinitionFactory 7). Nothing
 * reads members from it; the session itself lives in SessionService.
 */
class AuthStateHolder
