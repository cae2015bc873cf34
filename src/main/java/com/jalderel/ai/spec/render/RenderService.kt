package com.jalderel.ai.spec.render

/**
 * 视频合成服务
 */
interface RenderService {
    /**
     * 创建视频合成任务
     */
    suspend fun createRenderTask(serialNo: String): Result<CreateRenderTaskResponse>
    
    /**
     * 检查渲染任务状态
     */
    suspend fun checkTaskStatus(request: CheckTaskStatusRequest): Result<TaskStatusResponse>
    
    /**
     * 保存样式配置
     */
    suspend fun saveStyleConfig(request: SaveStyleConfigRequest): Result<SaveStyleConfigResponse>
    
    /**
     * 获取渲染任务详情
     */
    suspend fun getTaskDetail(recordId: Int): Result<RenderTaskDetail>
    
    /**
     * 创建音频转录任务
     */
    suspend fun createTranscribeTask(request: CreateTranscribeRequest): Result<CreateTranscribeResponse>
    
    /**
     * 保存合并视频配置
     */
    suspend fun saveMergeConfig(threadId: String, styleConfigJson: String): Result<MergeVideoSnapshot>
    
    /**
     * 获取线程最新配置
     */
    suspend fun getLatestMergeConfig(threadId: String): Result<MergeVideoSnapshot?>
    
    /**
     * 创建合并视频任务
     */
    suspend fun createMergeTask(threadId: String, styleConfigJson: String): Result<CreateMergeTaskResponse>
    
    /**
     * 获取合并视频任务详情
     */
    suspend fun getMergeTaskDetail(threadId: String): Result<MergeVideoTaskDetail?>
}
