package com.jalderel.ai.feature.auth

/** Sign-in methods offered on the login sheet. */
enum class AuthProvider { GOOGLE, APPLE, EMAIL }
