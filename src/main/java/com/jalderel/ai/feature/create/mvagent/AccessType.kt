package com.jalderel.ai.feature.create.mvagent

/** Why preparing handed-off music failed: too short, timed out, or no access to the source. */
enum class AccessType { TOO_SHORT, TIMEOUT, ACCESS }
