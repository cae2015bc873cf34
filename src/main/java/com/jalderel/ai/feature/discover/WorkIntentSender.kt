package com.jalderel.ai.feature.discover

// Tile callback for a (workId, createType) pair: mode 0 remixes the work, any other mode opens it.
class WorkIntentSender(
    private val fragment: DiscoverFragment,
    private val mode: Int,
) : (String, String) -> Unit {
    override fun invoke(id: String, type: String) {
        // Only exactly 0 remixes; 1, negatives and any other value all send ClickWork.
        when (mode) {
            0 -> fragment.store.send(DiscoverUserIntent.RemixWork(id, type))
            else -> fragment.store.send(DiscoverUserIntent.ClickWork(id, type))
        }
    }
}
