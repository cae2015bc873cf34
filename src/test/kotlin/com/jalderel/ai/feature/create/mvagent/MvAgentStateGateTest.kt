/*
 * Checks MvAgentState's derived values (estimatedCredits, isReadyToSubmit,
 * needsSeedanceAuthorization) and runs MvAgentStore's pure reducers directly. reduceUser and
 * reduceResult take a state and an intent and return a new state, side effects and an optional
 * command, all without running any of them. The state helper gives a signed-in, non-premium user
 * with 100 credits and a 30-second song, and each test changes only the fields its case needs. The
 * Seedance tests chain reducer outputs, so each step's state feeds the next call in the order the
 * screen would send them.
 */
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
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Robolectric: the store is a ViewModel, and its scope looks up the Android main dispatcher.
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MvAgentStateGateTest {

    /**
     * Only the named parameters change between cases. Everything else stays fixed, including
     * userId "u1", which the Seedance result tests check against, and a selected song of 30,000
     * ms.
     */
    private fun state(
        mode: MvAgentMode = MvAgentMode.DEFAULT,
        credits: Int = 100,
        isPremium: Boolean = false,
        trim: TimeRange? = null,
        fastEnabled: Boolean = true,
        product: FastCreateProduct = FastCreateProduct.MUSIC_VIDEO,
        videoModelId: Int = 110,
        loggedIn: Boolean = true,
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
        isLoggedIn = loggedIn,
        userId = "u1",
        isPremium = isPremium,
        credits = credits,
        resolutionWarningDismissed = false,
    )

    /**
     * The asserted figures are 80 credits for a 2,500 ms trim and 33 for 1,010 ms, so the cost
     * grows with trimmed length. A range whose end comes before its start yields 10.
     */
    @Test
    fun creditsScaleWithTrimmedLengthAndGateSubmit() {
        val trim = TimeRange(0, 2, 0L, 2_500L)
        assertEquals(80, state(trim = trim).estimatedCredits)
        assertEquals(33, state(trim = TimeRange(0, 1, 0L, 1_010L)).estimatedCredits)
        assertEquals(10, state(trim = TimeRange(2, 1, 2_000L, 1_000L)).estimatedCredits)
        // With the 80-credit trim, 79 credits fails the submit gate and 80 passes it, so the check
        // allows an exact match.
        assertFalse(state(trim = trim, credits = 79).isReadyToSubmit)
        assertTrue(state(trim = trim, credits = 80).isReadyToSubmit)
    }

    /**
     * Custom mode is blocked without premium and allowed with it. Turning off the fast capability
     * blocks an otherwise ready default-mode state.
     */
    @Test
    fun customModeNeedsPremiumAndClosedFastBlocks() {
        assertFalse(state(mode = MvAgentMode.CUSTOM, isPremium = false).isReadyToSubmit)
        assertTrue(state(mode = MvAgentMode.CUSTOM, isPremium = true).isReadyToSubmit)
        assertFalse(state(fastEnabled = false).isReadyToSubmit)
    }

    /**
     * The agreement is required in custom mode with video model 110 and in studio mode with the
     * dance product, but not in default mode.
     */
    @Test
    fun seedanceAgreementOnlyForFlaggedModelsOrStudioDance() {
        assertTrue(state(mode = MvAgentMode.CUSTOM, videoModelId = 110).needsSeedanceAuthorization)
        assertFalse(state(mode = MvAgentMode.DEFAULT).needsSeedanceAuthorization)
        assertTrue(state(mode = MvAgentMode.STUDIO, product = FastCreateProduct.DANCE).needsSeedanceAuthorization)
    }

    /**
     * The store is used only through its reduce functions, so the same instance serves every case
     * in a test.
     */
    private val store = MvAgentStore()

    private fun effectsOfSubmit(s: MvAgentState) = store.reduceUser(s, MvAgentUserIntent.Submit).sideEffects

    /**
     * The gates run in a fixed order. A signed-out state reports only ShowLoginRequired even with
     * 0 credits, and a custom non-premium state reports the subscription prompt before credits are
     * looked at.
     */
    @Test
    fun submitGatesComeInOrderAndAReadyStateSendsTheCreation() {
        assertEquals(listOf(MvAgentSideEffect.ShowLoginRequired), effectsOfSubmit(state(loggedIn = false, credits = 0)))
        assertEquals(
            listOf(MvAgentSideEffect.ShowSubscriptionRequired(SubscriptionFeature.CUSTOM)),
            effectsOfSubmit(state(mode = MvAgentMode.CUSTOM, credits = 0)),
        )
        // With 0 credits, a free user is sent to the pricing sheet and a premium user to the boost
        // pack. With 5 credits, ShowInsufficientCredits carries 10 needed against 5 held.
        assertEquals(listOf(MvAgentSideEffect.ShowPricingSheet), effectsOfSubmit(state(credits = 0)))
        assertEquals(listOf(MvAgentSideEffect.ShowBoostPackSheet), effectsOfSubmit(state(credits = 0, isPremium = true)))
        assertEquals(listOf(MvAgentSideEffect.ShowInsufficientCredits(10, 5)), effectsOfSubmit(state(credits = 5)))

        // Fast mode with a prompt and a filled slot A passes every gate, so the result is a
        // SubmitCreation command rather than side effects.
        val ready = state(mode = MvAgentMode.FAST).copy(
            prompt = "neon rain",
            characterSlotA = CharacterSlot(null, "https://img.example/a.png", "Ann", true),
        )
        val result = store.reduceUser(ready, MvAgentUserIntent.Submit)
        assertTrue(result.state.isSubmitting)
        val command = result.command as MvAgentCommand.SubmitCreation
        assertEquals("neon rain", command.prompt)
        assertEquals("fast", command.mode)
        // With no trim, the range is the whole 30,000 ms song and hasExplicitMusicRegion stays
        // false.
        assertEquals(0L to 30_000L, command.rangStartMs to command.rangEndMs)
        assertFalse(command.hasExplicitMusicRegion)
        // Slot A becomes the single first-chat resource, labelled 【A】 and pointing at the slot's
        // image URL.
        val persona = command.firstChatResources.single()
        assertEquals("【A】", persona.label)
        assertEquals("https://img.example/a.png", persona.url)
    }

    /**
     * The Continue intent goes through the same gates as Submit. The dismissal is persisted only
     * alongside the login prompt here, and no command comes out.
     */
    @Test
    fun continuingPastTheResolutionWarningStillPassesTheSubmitGates() {
        val signedOut = store.reduceUser(state(loggedIn = false), MvAgentUserIntent.ResolutionWarningContinue(dontShowAgain = true))
        assertEquals(listOf(MvAgentSideEffect.ShowLoginRequired, MvAgentSideEffect.PersistResolutionWarningDismissed), signedOut.sideEffects)
        assertEquals(null, signedOut.command)
        assertEquals(listOf(MvAgentSideEffect.ShowInsufficientCredits(10, 5)), store.reduceUser(state(credits = 5), MvAgentUserIntent.ResolutionWarningContinue(false)).sideEffects)
        // A premium custom state passes the gates, but continuing only starts the Seedance status
        // load instead of issuing a command.
        val custom = store.reduceUser(state(mode = MvAgentMode.CUSTOM, isPremium = true), MvAgentUserIntent.ResolutionWarningContinue(false))
        assertEquals(listOf(MvAgentSideEffect.LoadSeedanceAuthorizationStatus), custom.sideEffects)
        assertEquals(null, custom.command)
    }

    @Test
    fun seedanceCheckQueuesTheSubmitAndOnlyTheSameUsersResultResumesIt() {
        val custom = state(mode = MvAgentMode.CUSTOM, isPremium = true)
        // Submitting in custom mode moves the phase to CHECKING and holds back the command until
        // the status comes in.
        val checking = store.reduceUser(custom, MvAgentUserIntent.Submit)
        assertEquals(AgreementStatus.CHECKING, checking.state.seedanceAuthorizationPhase)
        assertEquals(listOf(MvAgentSideEffect.LoadSeedanceAuthorizationStatus), checking.sideEffects)
        assertEquals(null, checking.command)

        // A status for user "u2" does not match the state's "u1", so the reducer returns the state
        // unchanged.
        val otherUser = MvAgentResultIntent.SeedanceAuthorizationStatusLoaded("u2", authorized = true, required = true)
        assertEquals(checking.state, store.reduceResult(checking.state, otherUser).state)

        // For "u1", not authorized and required gives REQUIRED and opens the agreement sheet.
        val required = store.reduceResult(checking.state, MvAgentResultIntent.SeedanceAuthorizationStatusLoaded("u1", false, true))
        assertEquals(AgreementStatus.REQUIRED, required.state.seedanceAuthorizationPhase)
        assertEquals(listOf(MvAgentSideEffect.ShowSeedanceAuthorizationAgreement), required.sideEffects)

        // Confirming and then receiving a successful confirmation for "u1" gives SATISFIED. The
        // effects dismiss the sheet and then resume the submit that was waiting.
        val confirming = store.reduceUser(required.state, MvAgentUserIntent.ConfirmSeedanceAuthorization)
        val done = store.reduceResult(confirming.state, MvAgentResultIntent.SeedanceAuthorizationConfirmed("u1", true))
        assertEquals(AgreementStatus.SATISFIED, done.state.seedanceAuthorizationPhase)
        assertEquals(
            listOf(MvAgentSideEffect.DismissSeedanceAuthorizationAgreement, MvAgentSideEffect.ResumeSubmitAfterSeedanceAuthorization),
            done.sideEffects,
        )
    }

    /**
     * A free session forces isPublic to true and removeWatermark to false, even when the stored
     * preference asks for private.
     */
    @Test
    fun withoutProWorksStayPublicAndKeepTheWatermark() {
        val free = state()
        val session = store.reduceUser(
            free.copy(isPublic = false, removeWatermark = true),
            MvAgentUserIntent.SetUserSession(isLoggedIn = true, isPremium = false, credits = 40, userId = "u1", preferredPublicVisibility = false),
        ).state
        assertTrue(session.isPublic)
        assertFalse(session.removeWatermark)
        assertEquals(
            listOf(MvAgentSideEffect.ShowSubscriptionRequired(SubscriptionFeature.PUBLIC)),
            store.reduceUser(free, MvAgentUserIntent.SetPublic(false)).sideEffects,
        )
        assertEquals(
            listOf(MvAgentSideEffect.ShowSubscriptionRequired(SubscriptionFeature.WATERMARK)),
            store.reduceUser(free, MvAgentUserIntent.ToggleRemoveWatermark).sideEffects,
        )
        // Signed out, the watermark toggle asks for auth. For a premium user it flips
        // removeWatermark from false to true.
        assertEquals(listOf(MvAgentSideEffect.ShowAuth), store.reduceUser(state(loggedIn = false), MvAgentUserIntent.ToggleRemoveWatermark).sideEffects)
        assertTrue(store.reduceUser(state(isPremium = true), MvAgentUserIntent.ToggleRemoveWatermark).state.removeWatermark)
    }
}
