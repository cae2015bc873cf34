/*
 * Holds the render state kept in each VideoClip's status field.
 */
package com.jalderel.ai.spec.ai

public enum class VideoClipStatus { PENDING, RENDERING, READY, FAILED }
