package app.di

import android.util.Log

/** Writes one fast-agent diagnostic line to Logcat. */
fun logFastAgentDiagnostic(message: String) {
    Log.d("FastAgentDiagnostic", message)
}
