/*
 * Holds one chart's ID, name, description and cover URL, none of them nullable.
 */
package com.jalderel.ai.spec.discover

data class MvChart(
    val id: Long,
    val chartName: String,
    val description: String,
    val coverUrl: String,
)
