package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.widget.Toast
import com.jalderel.ai.R

// Shows the "prompt too long" toast; both variants behave the same.
class PromptTooLongToast(
    private val context: Context,
    private val variant: Int
) : () -> Unit {
    override fun invoke() {
        // Read on each call, so the context's current resources decide the text.
        val message = context.getString(R.string.mv_prompt_too_long)
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
