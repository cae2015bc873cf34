/*
 * Four lifecycle states for an OnbeatMaterial, held in its status field.
 */
package com.jalderel.ai.spec.ai

enum class OnbeatMaterialStatus { PENDING, GENERATING, READY, FAILED }
