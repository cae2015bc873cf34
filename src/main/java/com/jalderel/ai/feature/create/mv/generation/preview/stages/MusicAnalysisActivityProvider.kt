/*
 * Gives the fragment's host activity and throws IllegalStateException if the fragment is not
 * attached.
 */
package com.jalderel.ai.feature.create.mv.generation.preview.stages

import androidx.fragment.app.FragmentActivity

internal fun MusicAnalysisFragment.MusicAnalysisActivityProvider(): FragmentActivity =
  requireActivity()
