@file:JvmName("NavigationActionsKt")

package com.jalderel.ai.spec.route

import android.content.Context
import android.content.Intent

/** Bind this intent to the host app's package. */
fun Intent.toApp(context: Context): Intent = setPackage(context.packageName)
