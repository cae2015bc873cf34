/*
 * Cursor-paged task listing plus delete and rename, each returning a Result rather than throwing.
 */
package com.jalderel.ai.spec.task

interface TaskCenterService {
    suspend fun getTasks(filter: TaskFilter, anchor: String?, limit: Int): Result<TaskCenterPage>
    suspend fun deleteTask(id: String): Result<Unit>
    suspend fun renameTask(id: String, newTitle: String): Result<Unit>
}
