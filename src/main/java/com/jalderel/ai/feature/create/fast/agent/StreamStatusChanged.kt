/*
 * A FastAgentListener that holds one StreamStatus and compares by value as a data class.
 */
package com.jalderel.ai.feature.create.fast.agent

data class StreamStatusChanged(val status: StreamStatus) : FastAgentListener
