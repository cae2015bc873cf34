/*
 * Three independent Boolean flags, each defaulting to false, so MvSort() sets none of them.
 */
package com.jalderel.ai.spec.discover

data class MvSort(
    val likesDesc: Boolean = false,
    val shareDesc: Boolean = false,
    val remixDesc: Boolean = false,
)
