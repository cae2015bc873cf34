package app.chat.items

/**
 * Cost confirmation: item name, quantity and unit price; the shown total is
 * quantity × unit price.
 */
data class CostConfirmMessage(
    override val id: String,
    val title: String = "Next step will consume credits",
    val itemName: String,
    val quantity: Int,
    val unitPrice: Int,
) : AgentMessage() {
    /**
     * The total isn't a field. The adapter derives it as quantity × unitPrice, e.g. 2 × 15 = 30.
     */
    override fun toString(): String =
        "CostConfirm(id=$id, title=$title, itemName=$itemName, quantity=$quantity, unitPrice=$unitPrice)"
}
