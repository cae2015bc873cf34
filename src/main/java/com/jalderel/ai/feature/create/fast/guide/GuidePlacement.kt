package com.jalderel.ai.feature.create.fast.guide

/** Where the guide's tooltip sits relative to the spotlighted view: a button or a text input. */
enum class GuidePlacement { BUTTON, INPUT }
