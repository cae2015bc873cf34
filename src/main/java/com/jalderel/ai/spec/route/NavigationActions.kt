/*
 * Declares five constant action strings sharing the "com.jalderel.ai." prefix, so a sender and a
 * receiver of an Intent can match on the same value.
 */
package com.jalderel.ai.spec.route

/**
 * Well-known Android intent Action strings for in-app navigation.
 */
object NavigationActions {
    /**
     * Each const val is inlined into calling code at compile time, so changing a string means
     * rebuilding every module that reads it.
     */
    const val ACTION_LOGIN = "com.jalderel.ai.ACTION_LOGIN"
    const val ACTION_WORK_DETAIL = "com.jalderel.ai.ACTION_WORK_DETAIL"
    const val ACTION_ONBEAT_PARAMS = "com.jalderel.ai.ACTION_ONBEAT_PARAMS"
    const val ACTION_ONBEAT_REMIX = "com.jalderel.ai.ACTION_ONBEAT_REMIX"
    const val ACTION_MV_AGENT_CREATE = "com.jalderel.ai.ACTION_MV_AGENT_CREATE"
}
