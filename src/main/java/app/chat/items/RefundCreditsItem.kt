/*
 * Credit refund entry holding three integer amounts; equals stays data-class generated, while hash
 * and text are written by hand.
 */
package app.chat.items

data class RefundCreditsItem(
    val refund: Int,
    val apology: Int,
    val total: Int,
    override val id: String
) : ChatMessage2() {
    // 哈希与文本按 id、refund、apology、total 的顺序计算
    override fun hashCode(): Int = ((id.hashCode() * 31 + refund) * 31 + apology) * 31 + total

    override fun toString(): String =
        "RefundCredits(id=$id, refund=$refund, apology=$apology, total=$total)"
}
