package com.jalderel.ai.feature.create.mvagent.character

/** Upload state before any image is picked, or after an upload settled or was reset. */
object UploadIdle : CharacterSelection

/** Upload state while a picked image is copied and checked, before its upload starts. */
object UploadPreparing : CharacterSelection
