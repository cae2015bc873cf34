package app.di

// Function reference to logFastAgentDiagnostic.
object FastAgentDiagnosticLoggerB : (String) -> Unit {
    /**
     * Passes the message through unchanged, with no filtering or formatting here.
     */
    override fun invoke(message: String) = logFastAgentDiagnostic(message)
}
