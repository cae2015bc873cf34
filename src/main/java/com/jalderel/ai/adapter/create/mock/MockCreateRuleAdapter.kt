/*
 * Implements CreateRuleService with fixed results returned after a suspending delay, so callers
 * see some latency without any network call. getAgentParamsDetail waits 500 ms and builds the same
 * detail every time, varying only flowUuid and the prompt text derived from it. getCreditsPerSec
 * waits 300 ms and yields 2, and both methods always return Result.success.
 */
package com.jalderel.ai.adapter.create.mock

import com.jalderel.ai.spec.create.AgentMusicInfo
import com.jalderel.ai.spec.create.AgentMusicSliceInfo
import com.jalderel.ai.spec.create.AgentParamsDetail
import com.jalderel.ai.spec.create.CreateRuleService
import kotlinx.coroutines.delay

class MockCreateRuleAdapter : CreateRuleService {

    override suspend fun getAgentParamsDetail(flowUuid: String): Result<AgentParamsDetail> {
        // Simulate network delay
        delay(500)

        // The slice range of 0 to 30000 ms matches the music duration of 30000, so the slice spans
        // the whole track, and both slice URLs point to the original audio.
        val mockDetail = AgentParamsDetail(
            uid = 100001,
            flowUuid = flowUuid,
            aspectRatio = "9:16",
            resolution = "720p",
            type = 0,
            agentVersion = "v2",
            prompt = "Mock prompt for $flowUuid",
            effectsTypeId = null,
            fitMusicType = 0,
            openWatermark = false,
            enablePublic = true,
            videoUrl = null,
            musicInfo = AgentMusicInfo(
                musicId = 1001,
                sn = "sn_mock",
                beats = "0.51,1_1.31,2",
                name = "Mock Song",
                url = "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-1.mp3",
                coverUrl = "https://picsum.photos/seed/agentmusic/300/300",
                author = "Mock Artist",
                duration = 30000,
                status = 9,
                platform = "suno",
                bpm = 120.0f
            ),
            musicSliceInfo = AgentMusicSliceInfo(
                musicId = 1001,
                rangStartMs = 0,
                rangEndMs = 30000,
                status = 9,
                originUrl = "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-1.mp3",
                resultUrl = "https://www.soundhelix.com/examples/mp3/SoundHelix-Song-1.mp3"
            )
        )

        return Result.success(mockDetail)
    }

    override suspend fun getCreditsPerSec(): Result<Int> {
        // delay suspends rather than blocks, so cancelling the caller's coroutine ends this wait
        // early.
        delay(300)
        return Result.success(2)
    }
}
