/*
 * Declares per-account storage of pending billing records, removable by order id.
 */
package com.jalderel.ai.adapter.payment

interface PendingBillingStore {
    fun records(accountId: String): List<PendingBillingRecord>
    fun save(record: PendingBillingRecord)
    fun remove(accountId: String, orderId: String)
}
