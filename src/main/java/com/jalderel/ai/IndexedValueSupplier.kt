/*
 * Maps a fixed integer to one of a set of values and produces that value again on each invoke.
 * Fragments, view model factories and the Json are new instances per call, and the UUID string and
 * clock reading change per call. Serializers, Unit and the ApiClient members are returned as
 * obtained. The index is fixed at construction, so one instance keeps producing the same kind of
 * value.
 */
package com.jalderel.ai

import com.jalderel.ai.adapter.payment.PendingBillingRecord
import com.jalderel.ai.feature.create.CreateHomeFragment
import com.jalderel.ai.feature.create.fast.creative.FastCreativePickerViewModelFactory
import com.jalderel.ai.feature.create.fast.creative.FastCreativePresentation
import com.jalderel.ai.feature.discover.DiscoverFragment
import com.jalderel.ai.feature.home.HomeFragment
import com.jalderel.ai.feature.inbox.InboxFragment
import com.jalderel.ai.feature.profile.ProfileFragment
import com.jalderel.ai.network.ApiClient
import com.jalderel.ai.network.api.dto.AgentParamsDetailDto
import com.jalderel.ai.network.api.dto.AgentSessionsPageDto
import com.jalderel.ai.network.api.dto.BillingProductsRespDto
import com.jalderel.ai.network.api.dto.ContextUploadInitRespDto
import com.jalderel.ai.network.api.dto.CreateAgentReqDto
import com.jalderel.ai.network.api.dto.CreditsUsagePageDto
import com.jalderel.ai.network.api.dto.EffectVideoListReqDto
import com.jalderel.ai.network.api.dto.EffectVideoPageDto
import com.jalderel.ai.network.api.dto.FastChatMessageDto
import com.jalderel.ai.network.api.dto.FastGuideStatusDto
import com.jalderel.ai.network.api.dto.FastLegacyTaskDetailDto
import com.jalderel.ai.network.api.dto.FastMusicListDto

import java.util.UUID
import kotlinx.serialization.json.Json

/**
 * Produces the value selected by [index] each time it is invoked.
 */
class IndexedValueSupplier constructor(val index: Int) : Function0<Any?> {
    /**
     * Indices 0 through 28 are matched explicitly. Any other value, including a negative one,
     * falls to the else branch and yields the FastMusicListDto serializer, so an out-of-range
     * index returns a value instead of failing.
     */
    override fun invoke(): Any? = when (index) {
        0 -> ProfileFragment()
        1 -> HomeFragment()
        2 -> DiscoverFragment()
        3 -> CreateHomeFragment()
        4 -> InboxFragment()
        5 -> PendingBillingRecord.serializer()
        6 -> PendingBillingRecord.Stage.serializer()
        // Indices 7 and 9 both return the current wall-clock time in milliseconds, read at the
        // moment of the call.
        7 -> System.currentTimeMillis()
        // Indices 8 and 13 both produce Unit.
        8 -> Unit
        9 -> System.currentTimeMillis()
        // Indices 10 to 12 differ only in the FastCreativePresentation passed to the factory.
        10 -> FastCreativePickerViewModelFactory(FastCreativePresentation.CARD_CAROUSEL)
        11 -> FastCreativePickerViewModelFactory(FastCreativePresentation.FOUR_CARD_SHEET)
        12 -> FastCreativePickerViewModelFactory(FastCreativePresentation.LIST_SHEET)
        13 -> Unit
        14 -> UUID.randomUUID().toString()
        15 -> ApiClient.shared
        16 -> ApiClient.retrofit
        // The same settings as ApiClient's own Json.
        17 -> Json { ignoreUnknownKeys = true; encodeDefaults = true }
        18 -> AgentParamsDetailDto.serializer()
        19 -> AgentSessionsPageDto.serializer()
        20 -> BillingProductsRespDto.serializer()
        21 -> ContextUploadInitRespDto.serializer()
        22 -> CreateAgentReqDto.serializer()
        23 -> CreditsUsagePageDto.serializer()
        24 -> EffectVideoListReqDto.serializer()
        25 -> EffectVideoPageDto.serializer()
        26 -> FastChatMessageDto.serializer()
        27 -> FastGuideStatusDto.serializer()
        28 -> FastLegacyTaskDetailDto.serializer()
        else -> FastMusicListDto.serializer()
    }
}
