/*
 * Storage contract for tasks, pending create records and result video URLs, each looked up by
 * flowUuid, plus a separate last-pending slot.
 */
package com.jalderel.ai.spec.briviren

interface BriviRenLocalStore {
    fun loadTask(flowUuid: String): BriviRenTask?
    fun loadPending(flowUuid: String): BriviRenPendingCreate?
    fun loadLastPending(): BriviRenPendingCreate?
    fun saveTask(task: BriviRenTask)
    fun savePending(record: BriviRenPendingCreate)
    fun clearLastPending()
    fun saveResult(flowUuid: String, videoUrl: String)
    fun loadResult(flowUuid: String): String?
}
