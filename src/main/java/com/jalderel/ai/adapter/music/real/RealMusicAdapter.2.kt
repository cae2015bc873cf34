package com.jalderel.ai.adapter.music.real

import com.jalderel.ai.network.api.dto.MusicInfoDto
import com.jalderel.ai.network.api.dto.TrendingSongDto
import com.jalderel.ai.network.api.dto.UsedTrackDto
import com.jalderel.ai.spec.music.MusicInfo
import com.jalderel.ai.spec.music.TrendingSong
import com.jalderel.ai.spec.music.UsedTrack

// —— Dto → Spec 映射 —— //

// 计数超出 Int 范围时截断为 Int.MAX_VALUE
private fun TrendingSongDto.toDomain(): TrendingSong = TrendingSong(
    musicId = musicId,
    sn = sn,
    platform = platform,
    name = name,
    author = author,
    coverUrl = coverUrl,
    url = url,
    playCount = playCount.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
    likesCount = likesCount.coerceAtMost(Int.MAX_VALUE.toLong()).toInt(),
)

/**
 * Fields are copied one-to-one; userMusicRelId and status pass through unchanged.
 */
private fun UsedTrackDto.toDomain(): UsedTrack = UsedTrack(
    userMusicRelId = userMusicRelId,
    musicId = musicId,
    sn = sn,
    platform = platform,
    status = status,
    name = name,
    author = author,
    coverUrl = coverUrl,
    url = url,
)

/**
 * beats, duration and bpm are copied as is; unlike the TrendingSong counts they are not capped,
 * and no platform is passed.
 */
private fun MusicInfoDto.toDomain(): MusicInfo = MusicInfo(
    musicId = musicId,
    sn = sn,
    name = name,
    author = author,
    coverUrl = coverUrl,
    url = url,
    status = status,
    beats = beats,
    duration = duration,
    bpm = bpm,
)
