/*
 * Exception thrown with the fixed message "Not enough credits".
 */
package com.jalderel.ai.feature.create.briviren

class InsufficientCredits(
    private val required: Int,
) : Exception("Not enough credits")
