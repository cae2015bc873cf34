/*
 * Groups a LipsyncAnalysis and a GlobalMusicIdentity into one immutable value.
 */
package com.jalderel.ai.spec.agent.preview

data class DeepAnalysis(
    val lipsyncAnalysis: LipsyncAnalysis,
    val globalMusicIdentity: GlobalMusicIdentity,
)
