package com.jalderel.ai.feature.create.fast.creative

/** Load status of the creative picker's options. */
enum class CreativeStatus { LOADING, READY, EMPTY, ERROR }
