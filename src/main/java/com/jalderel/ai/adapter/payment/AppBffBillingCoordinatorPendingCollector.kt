/*
 * Reacts to each emitted user id: null cancels and clears polling jobs and resets transient
 * purchases and the active record and upgrade, while any non-null id runs reconcilePending.
 */
package com.jalderel.ai.adapter.payment

import kotlinx.coroutines.flow.FlowCollector

private class AppBffBillingCoordinatorPendingCollector(
    private val coordinator: AppBffBillingCoordinator,
) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        if (value == null) {
            coordinator.pollingJobs.values.forEach { it.cancel() }
            coordinator.pollingJobs.clear()
            coordinator.transientPurchasesByOrderId.clear()
            coordinator.activeRecord = null
            coordinator.activeUpgrade = null
        } else {
            coordinator.reconcilePending()
        }
    }
}
