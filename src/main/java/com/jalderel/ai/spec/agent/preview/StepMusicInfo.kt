/*
 * Track metadata covering identity, tempo, duration and a start-to-end time range.
 */
package com.jalderel.ai.spec.agent.preview

data class StepMusicInfo(val id: Long, val title: String, val artist: String, val duration: Double, val bpm: Double, val rangeStartTime: Double, val rangeEndTime: Double)
