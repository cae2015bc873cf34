/*
 * Selection state holding why staging or uploading an image failed.
 */
package com.jalderel.ai.feature.create.mvagent.character

data class Failed(val reason: FastReferenceFailureReason) : CharacterSelection
