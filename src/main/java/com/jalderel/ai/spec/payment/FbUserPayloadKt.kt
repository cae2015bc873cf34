@file:JvmName("FbUserPayloadKt")

package com.jalderel.ai.spec.payment

/**
 * 生成用户状态存储值（JSON 字符串），各字段先转义反斜杠和双引号。
 *
 * 结构：
 * ```
 * {
 *   "state": {
 *     "user": {
 *       "newUser": false, "userId": "...", "avatar": "...", "name": "...",
 *       "email": "...", "phoneNumber": "",
 *       "token": "<accessToken>",
 *       "platform": "app"
 *     },
 *     "token": null, "linkStep": 0, "thirdSource": null,
 *     "thirdUser": null, "isAuthenticated": true
 *   },
 *   "version": 0
 * }
 * ```
 */
fun buildFbUserStorageValue(
    accessToken: String,
    userId: String,
    name: String,
    email: String,
    avatar: String
): String {
    // Backslashes are escaped before quotes, so a"b\ becomes a\"b\\ and the quote's new backslash
    // is not doubled again.
    fun esc(s: String) = s.replace("\\", "\\\\").replace("\"", "\\\"")
    val atk = esc(accessToken)
    val uid = esc(userId)
    val em = esc(email)
    val nm = esc(name)
    val av = esc(avatar)
    // Each value sits inside quotes. phoneNumber is always empty and the outer token always null.
    return """{"state":{"user":{"newUser":false,""" +
            """"userId":"$uid","avatar":"$av","name":"$nm","email":"$em",""" +
            """"phoneNumber":"","token":"$atk","platform":"app"},""" +
            """"token":null,"linkStep":0,"thirdSource":null,"thirdUser":null,"isAuthenticated":true},""" +
            """"version":0}"""
}
