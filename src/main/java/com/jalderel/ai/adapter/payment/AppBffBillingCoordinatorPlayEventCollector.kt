/*
 * Forwards each Play purchase event, in emission order, to the coordinator's handlePlayEvent.
 */
package com.jalderel.ai.adapter.payment

import kotlinx.coroutines.flow.FlowCollector

private class AppBffBillingCoordinatorPlayEventCollector(
    private val coordinator: AppBffBillingCoordinator,
) : FlowCollector<PlayPurchaseEvent> {
    override suspend fun emit(value: PlayPurchaseEvent) {
        coordinator.handlePlayEvent(value)
    }
}
