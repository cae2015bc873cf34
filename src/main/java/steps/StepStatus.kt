package steps

/** How a step of the StepNavigatorView is drawn. */
enum class StepStatus {
    PENDING,
    CURRENT,
    COMPLETED,
}
