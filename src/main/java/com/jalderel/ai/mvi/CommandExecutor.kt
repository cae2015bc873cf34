package com.jalderel.ai.mvi

import java.util.logging.Level
import java.util.logging.Logger
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * CommandExecutor — Command 执行器.
 *
 * 监听 [MviStore.commands], 对每个 Command 执行对应 handler, 成功时回传 ResultIntent,
 * 失败时经 [onError] 映射后回传.
 * 每个 Command 类型注册对应 handler; 未注册时记录警告并跳过.
 *
 * @param store 关联的 Store, 用于回传 ResultIntent
 * @param handlers Command 类型 → handler 映射
 * @param onError 执行异常 → ResultIntent 映射, 为 null 或返回 null 时不回传
 */
public class CommandExecutor<S : Any>(
    private val store: MviStore<S>,
    private val scope: CoroutineScope,
    private val handlers: Map<Class<out Command>, suspend (Command) -> ResultIntent>,
    private val onError: ((Command, Exception) -> ResultIntent?)? = null,
) {
    private val logger = Logger.getLogger("CommandExecutor")

    /**
     * 启动 Command 监听循环.
     *
     * 调用方需在 ViewModel 或 CoroutineScope 生命周期内调用此方法.
     */
    public fun bind() {
        // Commands are collected one at a time on IO, so a slow handler delays every later
        // Command.
        scope.launch(Dispatchers.IO) {
            store.commands.collect { command ->
                try {
                    // Lookup uses the exact runtime class, so a handler registered for a supertype
                    // is not matched.
                    val handler = handlers[command.javaClass] ?: run {
                        // 无匹配 handler 时记录警告并跳过
                        logger.warning("No handler for ${command::class.simpleName}")
                        // Skips only this Command; the collect loop keeps running.
                        return@collect
                    }
                    val resultIntent = handler(command)
                    // This send is inside the try, so a failure here also goes to onError.
                    store.send(resultIntent)
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // 捕获执行异常, 经 onError 转换为 ResultIntent 回传
                    logger.log(Level.SEVERE, "Error executing ${command::class.simpleName}", e)
                    val errorIntent = onError?.invoke(command, e)
                    if (errorIntent != null) {
                        store.send(errorIntent)
                    }
                }
            }
        }
    }
}
