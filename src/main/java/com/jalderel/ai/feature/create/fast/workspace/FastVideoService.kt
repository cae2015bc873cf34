package com.jalderel.ai.feature.create.fast.workspace

import navigation.NavigatorHolder

/** The host opens routes (e.g. pricing) through the app's navigator single. */
typealias FastVideoService = NavigatorHolder
