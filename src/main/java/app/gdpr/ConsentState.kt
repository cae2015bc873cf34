package app.gdpr

/**
 * What the user allowed in the GDPR consent dialog: crash reports and marketing measurement; both
 * default to no consent.
 */
data class ConsentState(
    val crashlyticsAllowed: Boolean = false,
    val marketingAllowed: Boolean = false,
) {
    val crash: Boolean get() = crashlyticsAllowed
    val marketing: Boolean get() = marketingAllowed
}
