/*
 * Declares file-private constants for a fake music id and fixed timestamp.
 */
package com.jalderel.ai.adapter.fast.mock

private const val FAKE_MUSIC_ID = 1L

private const val FAKE_TIME = "1970-01-01T00:00:00Z"
