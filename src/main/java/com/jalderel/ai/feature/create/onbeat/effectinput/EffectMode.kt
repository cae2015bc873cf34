package com.jalderel.ai.feature.create.onbeat.effectinput

/** Whether the effect is applied automatically or set up by hand. */
enum class EffectMode { AUTO, MANUAL }
