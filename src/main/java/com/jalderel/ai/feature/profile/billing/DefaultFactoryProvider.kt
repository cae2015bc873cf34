package com.jalderel.ai.feature.profile.billing

/** Supplies the activity's default ViewModel factory. */
class DefaultFactoryProvider(
    private val activity: BillingActivity,
) : () -> Any? {
    /**
     * The factory is read on each call, not captured at construction.
     */
    override fun invoke(): Any? = activity.defaultViewModelProviderFactory
}
