package com.jalderel.ai.network.api

/**
 * Platform-configuration key for the music platform configuration.
 */
public const val FAST_MUSIC_PLATFORM_CONFIG_KEY: String = "danceMusicPlatformConfig"
