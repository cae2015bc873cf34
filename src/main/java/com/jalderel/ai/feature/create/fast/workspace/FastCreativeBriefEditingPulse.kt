/*
 * Carries three optional editing notes: cut trigger, breathing room and cut philosophy.
 */
package com.jalderel.ai.feature.create.fast.workspace

data class FastCreativeBriefEditingPulse(val cutTrigger: String?, val breathingRoom: String?, val cutPhilosophy: String?)
