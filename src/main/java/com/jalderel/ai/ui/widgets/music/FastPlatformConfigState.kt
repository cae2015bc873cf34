/*
 * Four phases of loading a platform list: not started, running, done, failed.
 */
package com.jalderel.ai.ui.widgets.music

enum class FastPlatformConfigState { IDLE, LOADING, LOADED, FAILED }
