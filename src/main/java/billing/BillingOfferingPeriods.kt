package billing

import app.util.AppUtils
import com.jalderel.ai.spec.payment.BillingOffering

/** True for a yearly plan (AppUtils.isYearlyPlan). */
fun BillingOffering.isYearlyPlan(): Boolean = AppUtils.isYearlyPlan(this)
