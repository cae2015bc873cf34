package com.jalderel.ai.feature.create.mvagent

import com.jalderel.ai.feature.create.mvagent.character.CharacterSlot
import com.jalderel.ai.spec.fast.capability.FastCapabilities
import com.jalderel.ai.spec.fast.create.FastCreateProduct
import com.jalderel.ai.ui.widgets.music.MusicItem
import com.jalderel.ai.ui.widgets.music.TimeRange
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class MvAgentStateGateTest {

    private fun state(
        mode: MvAgentMode = MvAgentMode.DEFAULT,
        credits: Int = 100,
        isPremium: Boolean = false,
        trim: TimeRange? = null,
        fastEnabled: Boolean = true,
        product: FastCreateProduct = FastCreateProduct.MUSIC_VIDEO,
        videoModelId: Int = 110,
    ) = MvAgentState(
        capabilities = FastCapabilities.forGate(fastEnabled = fastEnabled),
        selectedMusic = MusicItem("m1", "Song", "Artist", "https://x/m.mp3", 30_000L),
        fastMusicHandoff = FastMusicHandoffState(),
        musicTrimRange = trim,
        prompt = "",
        defaultPrompt = "create a mv",
        optimizedPrompt = null,
        isOptimizingPrompt = false,
        subType = null,
        mode = mode,
        createProduct = product,
        customImageModelId = 108,
        customVideoModelId = videoModelId,
        seedanceAuthorizationPhase = AgreementStatus.UNKNOWN,
        openSeedanceAgreementAfterStatus = false,
        submitAfterSeedanceAuthorization = false,
        autoMode = true,
        aspectRatio = AspectRatio.SIXTEEN_BY_NINE,
        resolution = MvResolution.P720,
        characterSlotA = CharacterSlot.EMPTY,
        characterSlotB = CharacterSlot.EMPTY,
        isPublic = true,
        removeWatermark = false,
        hasExplicitPublicVisibility = false,
        hasExplicitRemoveWatermark = false,
        hasExplicitAutoMode = false,
        isSubmitting = false,
        errorMessage = null,
        isAnalyzing = false,
        privateHintShown = false,
        isLoggedIn = true,
        userId = "u1",
        isPremium = isPremium,
        credits = credits,
        resolutionWarningDismissed = false,
    )

    @Test
    fun creditsScaleWithTrimmedLengthAndGateSubmit() {
        val trim = TimeRange(0, 2, 0L, 2_500L)
        assertEquals(80, state(trim = trim).estimatedCredits)
        assertEquals(33, state(trim = TimeRange(0, 1, 0L, 1_010L)).estimatedCredits)
        assertEquals(10, state(trim = TimeRange(2, 1, 2_000L, 1_000L)).estimatedCredits)
        assertFalse(state(trim = trim, credits = 79).isReadyToSubmit)
        assertTrue(state(trim = trim, credits = 80).isReadyToSubmit)
    }

    @Test
    fun customModeNeedsPremiumAndClosedFastBlocks() {
        assertFalse(state(mode = MvAgentMode.CUSTOM, isPremium = false).isReadyToSubmit)
        assertTrue(state(mode = MvAgentMode.CUSTOM, isPremium = true).isReadyToSubmit)
        assertFalse(state(fastEnabled = false).isReadyToSubmit)
    }

    @Test
    fun seedanceAgreementOnlyForFlaggedModelsOrStudioDance() {
        assertTrue(state(mode = MvAgentMode.CUSTOM, videoModelId = 110).needsSeedanceAuthorization)
        assertFalse(state(mode = MvAgentMode.DEFAULT).needsSeedanceAuthorization)
        assertTrue(state(mode = MvAgentMode.STUDIO, product = FastCreateProduct.DANCE).needsSeedanceAuthorization)
    }
}
