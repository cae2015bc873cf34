package steps

/** The steps a StepNavigatorView shows: one view per label, [count] of them. */
data class StepConfig(
    val count: Int,
    val labels: List<Any>,
)
