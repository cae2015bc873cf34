package com.jalderel.ai.feature.create.fast.final_

import com.jalderel.ai.spec.fast.final_.FastJsonValue

/** Numeric fields of a render config object; a missing or non-numeric field reads as null. */
internal object FastJsonNumbers {
    fun readNumber(json: FastJsonValue.ObjectValue, key: String): Double? =
        (json.values[key] as? FastJsonValue.NumberValue)?.value?.toDouble()

    fun readDouble(json: FastJsonValue.ObjectValue, key: String): Double? = readNumber(json, key)
}
