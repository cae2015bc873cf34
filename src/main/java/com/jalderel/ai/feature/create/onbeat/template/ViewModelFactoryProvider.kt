/*
 * Returns the activity's default ViewModelProvider.Factory each time it is invoked, as a function
 * value.
 */
package com.jalderel.ai.feature.create.onbeat.template

import androidx.lifecycle.ViewModelProvider

class ViewModelFactoryProvider(
       private val activity: OnbeatTemplateActivity,
) : () -> ViewModelProvider.Factory {
   override fun invoke(): ViewModelProvider.Factory {
      return activity.defaultViewModelProviderFactory;
   }
}
