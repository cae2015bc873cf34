package com.jalderel.ai.spec.push

/**
 * 推送服务接口
 */
interface PushService {

    /**
     * 注册设备推送 token
     * @param token 设备推送 token
     */
    suspend fun registerToken(token: String): Result<Unit>

    /**
     * 注销设备推送 token
     */
    suspend fun unregisterToken(): Result<Unit>

    /**
     * 当前存储的推送 token，默认无
     */
    fun getStoredToken(): String? = null

    /**
     * 监听收到的推送消息
     */
    fun onMessage(): kotlinx.coroutines.flow.Flow<PushMessage>
}
