/*
 * Base contract that builds a launch Intent from an input and parses a result code and optional
 * Intent into an output.
 */
package app.contract

import android.content.Context
import android.content.Intent
import app.compat.CompatWrapper

abstract class ActivityContract<Input, Output> {
    abstract fun createIntent(context: Context, input: Input): Intent

    /**
     * Returns null unless a subclass overrides it.
     */
    public open fun getSynchronousResult(context: Context, input: Input): CompatWrapper? = null

    abstract fun parseResult(resultCode: Int, intent: Intent?): Output
}
