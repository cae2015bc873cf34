package app.gdpr

/** The user's GDPR choices: crash reports and marketing measurement. */
data class ConsentState(
    val crashlyticsAllowed: Boolean,
    val marketingAllowed: Boolean,
) {
    val crash: Boolean get() = crashlyticsAllowed
    val marketing: Boolean get() = marketingAllowed
}
