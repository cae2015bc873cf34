package com.jalderel.ai

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** What [MainActivity] runs each time it is STARTED: the incoming push messages. */
class StartedLifecycleBlock(
    private val activity: MainActivity,
    private val completion: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        scope.launch { PushMessageCollector(activity).run() }
    }
}
