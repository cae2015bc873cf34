/*
 * Represents JSON as a closed tree in which arrays and objects nest further values, while null,
 * booleans, numbers and strings are leaves.
 */
package com.jalderel.ai.spec.fast.final_

import java.math.BigDecimal

sealed interface FastJsonValue {
    data object Null : FastJsonValue
    data class BooleanValue(val value: Boolean) : FastJsonValue
    /**
     * BigDecimal holds numbers without binary floating-point rounding.
     */
    data class NumberValue(val value: BigDecimal) : FastJsonValue
    data class StringValue(val value: String) : FastJsonValue
    data class ArrayValue(val values: List<FastJsonValue>) : FastJsonValue
    data class ObjectValue(val values: Map<String, FastJsonValue>) : FastJsonValue
}
