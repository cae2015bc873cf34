package com.jalderel.ai.feature.auth

/** The two stages of the login sheet: enter the email, then the code sent to it. */
enum class LoginStep { EMAIL, VERIFY_CODE }
