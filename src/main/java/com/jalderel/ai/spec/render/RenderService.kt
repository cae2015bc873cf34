package com.jalderel.ai.spec.render

/**
 * 视频合成服务
 */
interface RenderService {
    /**
     * 创建视频合成任务
     */
    suspend fun createRenderTask(serialNo: String): Result<Unit>
    
    /**
     * 检查渲染任务状态
     */
    suspend fun checkTaskStatus(request: CheckTaskStatusRequest): Result<RenderTaskDetail>
    
    /**
     * 保存样式配置
     */
    suspend fun saveStyleConfig(request: SaveStyleConfigRequest): Result<Unit>
    
    /**
     * 获取渲染任务详情
     */
    suspend fun getTaskDetail(recordId: Int): Result<RenderTaskDetail>
    
    /**
     * 创建音频转录任务
     */
    suspend fun createTranscribeTask(request: CreateTranscribeRequest): Result<Int>
    
    /**
     * 保存合并视频配置
     */
    suspend fun saveMergeConfig(threadId: String, styleConfigJson: String): Result<Unit>
    
    /**
     * 获取线程最新配置
     */
    suspend fun getLatestMergeConfig(threadId: String): Result<MergeConfigData?>
    
    /**
     * 创建合并视频任务
     */
    suspend fun createMergeTask(threadId: String, styleConfigJson: String): Result<Int>
    
    /**
     * 获取合并视频任务详情
     */
    suspend fun getMergeTaskDetail(threadId: String): Result<MergeVideoTaskDetail?>
}
