package com.jalderel.ai.feature.create.onbeat.effectinput

/** Who may see the generated video. */
enum class Visibility { PUBLIC, PRIVATE }
