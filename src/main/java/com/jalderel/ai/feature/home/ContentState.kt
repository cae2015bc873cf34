package com.jalderel.ai.feature.home

/** What the home feed's content area shows for the current tab (see HomeState.contentState). */
enum class ContentState { LOADING, ERROR, EMPTY, NORMAL }
