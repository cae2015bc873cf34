package com.jalderel.ai.spec.push

/**
 * Push message.
 *
 * @property type Message type
 * @property title Notification title
 * @property body Notification body
 * @property data Custom key-value data from push payload
 */
data class PushMessage(
    val type: String,
    val title: String,
    val body: String,
    val data: Map<String, String>,
)
