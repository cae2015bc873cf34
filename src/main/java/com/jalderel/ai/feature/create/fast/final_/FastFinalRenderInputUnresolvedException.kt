/*
 * A distinct IllegalStateException subtype that carries only a message string.
 */
package com.jalderel.ai.feature.create.fast.final_

class FastFinalRenderInputUnresolvedException(message: String) :
    IllegalStateException(message)
