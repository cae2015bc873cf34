/*
 * Names the two role keys, each carrying the string sent on the wire.
 */
package com.jalderel.ai.spec.fast.prompt

enum class FastResourceRoleKey(val wireValue: String) {
    ROLE_A("role_a"),
    ROLE_B("role_b")
}
