package com.jalderel.ai.feature.create.fast.agent

import android.content.Context
import android.widget.Toast

/** Short toasts of the fast screens. */
object FastToast {
    fun show(context: Context, message: CharSequence) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
