package com.jalderel.ai.feature.profile.pricing

/** How a pricing card's comparison pill is drawn: pink, green, or as the layout declares it. */
enum class CompareStyle { PINK, GREEN, NONE }
