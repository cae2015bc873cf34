package concurrency

/** A long-lived scope for background work that outlives one screen (the app's modules pass a SupervisorJob IO scope). */
typealias AppCoroutineScope = kotlinx.coroutines.CoroutineScope
