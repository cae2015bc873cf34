package com.jalderel.ai.feature.create.workspace

/** The photo karaoke dialog that is open, if any. */
enum class PhotoDialogType { NONE, SCENE, CUSTOM_SCENE, MY_ASSETS, PHOTO_SPEC_HINT, SPOTLIGHT_HINT }
