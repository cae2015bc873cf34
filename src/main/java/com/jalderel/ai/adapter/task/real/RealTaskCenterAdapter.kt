/*
 * getTasks first turns the API call into a Result of the page data, then maps, filters and trims
 * that page; failures become AppError values inside the Result.
 */
package com.jalderel.ai.adapter.task.real

import com.jalderel.ai.network.AppError
import com.jalderel.ai.network.api.AgentApi
import com.jalderel.ai.network.api.dto.AgentSessionsPageDto
import com.jalderel.ai.network.api.dto.AgentSessionsReqDto
import com.jalderel.ai.spec.task.TaskCenterPage
import com.jalderel.ai.spec.task.TaskCenterService
import com.jalderel.ai.spec.task.TaskFilter
import com.jalderel.ai.spec.task.TaskItem
import com.jalderel.ai.spec.task.TaskItemStatus
import java.io.IOException
import kotlin.coroutines.cancellation.CancellationException

/**
 * [TaskCenterService] 的真实实现。
 *
 * 调 [AgentApi.getAiAgentSessionsList] 拉取 session 分页数据，映射为 [TaskItem]，
 * 再按 [TaskFilter] 本地过滤。
 */
class RealTaskCenterAdapter(
    private val api: AgentApi,
) : TaskCenterService {

    override suspend fun getTasks(
        filter: TaskFilter,
        anchor: String?,
        limit: Int,
    ): Result<TaskCenterPage> {
        val page: Result<AgentSessionsPageDto> = try {
            val resp = api.getAiAgentSessionsList(
                AgentSessionsReqDto(anchor = anchor ?: "1", limit = limit),
            )
            // A non-success response and a success with null data both become AppError.Server,
            // with the response code as text.
            if (!resp.isSuccess) {
                Result.failure(AppError.Server(resp.code.toString(), resp.message ?: "Request failed"))
            } else {
                resp.data?.let { Result.success(it) }
                    ?: Result.failure(AppError.Server(resp.code.toString(), "Empty response data"))
            }
        } catch (e: AppError) {
            Result.failure(e)
        } catch (e: IOException) {
            Result.failure(AppError.Network(e.message ?: "Network error"))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(AppError.Unknown(e.message ?: "Unknown error"))
        }
        return page.map { data ->
            val all = data.list.mapIndexed { index, item -> item.toTaskItem(index) }
            // Filtering happens after the fetch, so a page may hold fewer than limit items, even
            // none, while anchor and hasMore still describe the server page.
            val filtered = when (filter) {
                TaskFilter.ALL -> all
                // FAILED items are listed under this filter, not under COMPLETED.
                TaskFilter.IN_PROGRESS -> all.filter {
                    it.status == TaskItemStatus.PENDING ||
                        it.status == TaskItemStatus.IN_PROGRESS ||
                        it.status == TaskItemStatus.FAILED
                }
                TaskFilter.COMPLETED -> all.filter { it.status == TaskItemStatus.COMPLETED }
            }
            TaskCenterPage(
                items = filtered.take(limit),
                anchor = data.anchor,
                hasMore = !data.end,
            )
        }
    }

    // 暂不支持，直接返回成功
    override suspend fun renameTask(id: String, newTitle: String): Result<Unit> = Result.success(Unit)
    override suspend fun deleteTask(id: String): Result<Unit> = Result.success(Unit)
}
