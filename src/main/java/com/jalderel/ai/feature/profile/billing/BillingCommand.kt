/*
 * Commands the billing store issues. BillingActivity runs each one through its matching loader.
 */
package com.jalderel.ai.feature.profile.billing

import com.jalderel.ai.mvi.Command

sealed class BillingCommand : Command {
    data object LoadDetail : BillingCommand()
    data object LoadPortal : BillingCommand()
}
