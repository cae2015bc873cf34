/*
 * Immutable value grouping text fields, string lists, a frozen flag and an integer revision into
 * one record.
 */
package com.jalderel.ai.spec.agent.preview

/**
 * Equality spans every field, and changes need copy because all fields are val.
 */
data class RuntimeBriefSpine(
    val coreDrive: String,
    val moviePremise: String,
    val movementOutline: List<String>,
    val entityCarriers: List<String>,
    val usageRules: List<String>,
    val aestheticLane: String,
    val energyShape: String,
    val visualStyleName: String,
    val visualAnchors: List<String>,
    val forbiddenDrifts: List<String>,
    val contractConfidence: String,
    val lastEnrichedBy: String,
    val isFrozen: Boolean,
    val spineRevision: Int,
)
