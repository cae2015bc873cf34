package com.jalderel.ai.feature.profile.pricing

/** How a music model's pill is drawn on a pricing page: unlimited, pink gradient or disabled. */
enum class ModelBadgeStyle { UNLIMITED, PINK_GRADIENT, DISABLED }
