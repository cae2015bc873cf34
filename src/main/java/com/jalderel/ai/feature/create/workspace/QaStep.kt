package com.jalderel.ai.feature.create.workspace

/** QA screenshot steps, run in declaration order by [QaScreenshotCapturer]. */
enum class QaStep {
    Landing, MvAddMenu, Mv1080Empty, PhotoEmpty, PhotoSlot1AddMenu, PhotoSpotlight, PhotoSceneSoloSaved,
    PhotoPersonaDuet, PhotoSceneDuetSaved, PhotoPersonaPet, PhotoScenePetSaved, PhotoCustomEmpty, EditSceneDialog,
}
