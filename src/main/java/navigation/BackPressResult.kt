package navigation

/** What a tab fragment did with a back press. */
enum class BackPressResult {
    HANDLED,
}
