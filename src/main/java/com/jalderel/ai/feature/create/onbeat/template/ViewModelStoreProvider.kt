/*
 * Returns the activity's ViewModelStore on each invocation, so ViewModels obtained through it live
 * in that store.
 */
package com.jalderel.ai.feature.create.onbeat.template

import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
       private val activity: OnbeatTemplateActivity,
) : () -> ViewModelStore {
   override fun invoke(): ViewModelStore {
      val store: ViewModelStore = activity.viewModelStore;
      return store;
   }
}
