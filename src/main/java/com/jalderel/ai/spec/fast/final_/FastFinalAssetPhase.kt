/*
 * Enumerates three phases, READY, RENDERING and FAILED, with no attached data.
 */
package com.jalderel.ai.spec.fast.final_

enum class FastFinalAssetPhase { READY, RENDERING, FAILED }
