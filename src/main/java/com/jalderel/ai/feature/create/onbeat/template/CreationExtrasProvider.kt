/*
 * Supplies CreationExtras for ViewModel creation: the producer's result when both the producer and
 * its output are non-null, otherwise the activity's default extras.
 */
package com.jalderel.ai.feature.create.onbeat.template

import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
       private val activity: OnbeatTemplateActivity,
) : () -> CreationExtras {
   private val extrasProducer: (() -> CreationExtras?)? = null

   override fun invoke(): CreationExtras {
      val producer = this.extrasProducer
      if (producer != null) {
         val extras = producer.invoke()
         if (extras != null) {
            return extras
         }
      }

      return activity.defaultViewModelCreationExtras
   }
}
