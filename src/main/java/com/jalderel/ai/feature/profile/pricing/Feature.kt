/*
 * Immutable value pairing a feature's text with its showHelp flag.
 */
package com.jalderel.ai.feature.profile.pricing

internal data class Feature(val text: String, val showHelp: Boolean)
