package com.jalderel.ai.feature.profile.billing

/** Supplies the activity's own ViewModel store. */
class ViewModelStoreProvider(
    private val activity: BillingActivity,
) : () -> Any? {
    /**
     * The activity's own store ties ViewModel lifetime to this activity.
     */
    override fun invoke(): Any? = activity.viewModelStore
}
