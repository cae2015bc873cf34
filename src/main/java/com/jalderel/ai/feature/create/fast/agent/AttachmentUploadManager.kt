/*
 * Tracks in-flight attachment uploads by attachment id: the running job, a per-attachment
 * generation and a temporary file path, all guarded by lock. A manager-wide generation acts as an
 * epoch. Close bumps it and clears the maps, and removeUploads drops single entries, so isCurrent
 * turns false for each affected upload and its later events are ignored. Jobs are cancelled and
 * files deleted only after the lock is released.
 */
package com.jalderel.ai.feature.create.fast.agent

import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadRequest
import com.jalderel.ai.spec.fast.agent.FastChatAttachmentUploadService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlin.jvm.internal.Ref
import java.io.File

internal class AttachmentUploadManager(
    val uploadService: FastChatAttachmentUploadService,
    val scope: CoroutineScope,
    val onChanged: (FastAgentAttachment) -> Unit,
    val onConsumed: (Set<String>) -> Unit,
) {
    val lock = Any()
    val jobs = LinkedHashMap<String, Job>()
    val generations = LinkedHashMap<String, Long>()
    val files = LinkedHashMap<String, String>()
    var generation = 0L
    var active = true

    fun close() {
        val jobsToCancel: List<Job>
        val filesToDelete: List<String>
        synchronized(lock) {
            active = false
            // Bumping the epoch invalidates every upload started before close, since isCurrent
            // compares it with each upload's epoch.
            generation += 1L
            generations.clear()
            jobsToCancel = jobs.values.toList()
            filesToDelete = files.values.toList()
            jobs.clear()
            files.clear()
        }
        jobsToCancel.forEach { it.cancel() }
        filesToDelete.forEach { File(it).delete() }
    }

    fun removeUploads(attachmentIds: Set<String>) {
        if (attachmentIds.isEmpty()) return
        val filesToDelete = ArrayList<String>()
        synchronized(lock) {
            attachmentIds.forEach { attachmentId ->
                generations.remove(attachmentId)
                jobs.remove(attachmentId)?.cancel()
                files.remove(attachmentId)?.let(filesToDelete::add)
            }
        }
        filesToDelete.forEach { File(it).delete() }
        // onConsumed receives the whole requested set, including ids that had no job or file.
        onConsumed(attachmentIds)
    }

    /** Whether an upload started under the given generation and epoch is still the live one. */
    fun isCurrent(
        uploadGeneration: Long,
        uploadEpoch: Long,
        attachmentId: String,
    ): Boolean = active && generation == uploadEpoch && generations[attachmentId] == uploadGeneration

    /** Runs one upload of [request], tagged with its version and this manager's generation. */
    suspend fun runUpload(
        initial: FastAgentAttachment,
        request: FastChatAttachmentUploadRequest,
        version: Long,
        uploadEpoch: Long,
    ) = attachmentUpload(
        initial,
        this,
        request,
        Ref.LongRef().also { it.element = version },
        Ref.LongRef().also { it.element = uploadEpoch },
    )

    /** A finished upload's job leaves the table unless a newer upload replaced it. */
    fun finishUpload(request: FastChatAttachmentUploadRequest, job: Job) {
        synchronized(lock) {
            // The job is compared by identity, so a newer job already stored for the same id stays
            // in the table.
            if (jobs[request.attachmentId] === job) jobs.remove(request.attachmentId)
        }
    }
}
