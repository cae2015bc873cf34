package com.jalderel.ai.feature.create.mv.generation

/** The final merge failed; the final-video stage shows a message. */
object MergeFailed : MvGenerationMarker

/** Merge polling gave up after its attempts; the final-video stage shows a message. */
object MergeTimedOut : MvGenerationMarker
