/*
 * Renders a FastJsonValue tree as deterministic JSON text: object entries come out in key order
 * through a TreeMap, arrays keep their order, numbers are reduced to a plain decimal form and
 * strings are escaped by toCanonicalJsonString.
 */
package com.jalderel.ai.spec.fast.final_

import java.math.BigDecimal
import java.math.BigInteger
import java.util.TreeMap

/**
 * Canonical JSON representation: object keys are sorted and numbers are
 * normalized to their plain form without trailing zeros.
 */
fun FastJsonValue.canonicalJson(): String =
    when (this) {
        FastJsonValue.Null -> "null"
        is FastJsonValue.BooleanValue -> value.toString()
        is FastJsonValue.NumberValue -> {
            val normalized =
                if (value.signum() == 0) {
                    // Any zero, such as 0.000, becomes scale-0 zero and so prints as "0".
                    BigDecimal(BigInteger.ZERO, 0)
                } else {
                    // Example: 12.500 strips to 12.5, and toPlainString later prints 1E+3 as 1000
                    // rather than in exponent form.
                    value.stripTrailingZeros()
                }
            if (normalized.compareTo(BigDecimal.ZERO) == 0) {
                "0"
            } else {
                normalized.toPlainString()
            }
        }
        is FastJsonValue.StringValue -> value.toCanonicalJsonString()
        is FastJsonValue.ArrayValue ->
            values.joinToString(prefix = "[", postfix = "]") { it.canonicalJson() }
        is FastJsonValue.ObjectValue ->
            TreeMap(values).entries.joinToString(prefix = "{", postfix = "}") { (key, item) ->
                "${key.toCanonicalJsonString()}:${item.canonicalJson()}"
            }
    }

private fun String.toCanonicalJsonString(): String =
    buildString {
        append('"')
        this@toCanonicalJsonString.forEach { char ->
            when (char) {
                '"' -> append("\\\"")
                '\\' -> append("\\\\")
                '\b' -> append("\\b")
                '\u000C' -> append("\\f")
                '\n' -> append("\\n")
                '\r' -> append("\\r")
                '\t' -> append("\\t")
                else ->
                    if (char < ' ') {
                        append("\\u")
                        append(char.code.toString(16).padStart(4, '0'))
                    } else {
                        // Characters from U+0020 up, non-ASCII included, are copied unchanged.
                        append(char)
                    }
            }
        }
        append('"')
    }
