/*
 * Holds at most one pending action in a volatile field: set overwrites any earlier action, and
 * consume returns the action and clears it.
 */
package com.jalderel.ai.spec.auth

/** 在内存中保存单个待执行的登录后动作。 */
object LoginPendingActionStore {
    @kotlin.concurrent.Volatile
    private var pending: LoginPendingAction? = null

    fun set(action: LoginPendingAction) {
        pending = action
    }

    fun peek(): LoginPendingAction? = pending

    fun consume(): LoginPendingAction? = pending.also { pending = null }

    /** 仅当暂存动作为 T 类型时取出并清空。 */
    inline fun <reified T : LoginPendingAction> consumeIf(): T? {
        val action = peek()
        // An action that does not match stays stored for a later consume.
        return if (action is T) consume() as T else null
    }

    fun clear() {
        pending = null
    }
}
