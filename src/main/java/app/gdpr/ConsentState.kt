package app.gdpr

/**
 * What the user allowed in the GDPR consent dialog; both default to no consent.
 */
data class ConsentState(
    val crashlyticsAllowed: Boolean = false,
    val marketingAllowed: Boolean = false,
)
