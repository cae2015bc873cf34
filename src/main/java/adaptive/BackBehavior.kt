package adaptive

/** What a fragment lets the back press do. */
enum class BackBehavior {
    PROCEED,
}
