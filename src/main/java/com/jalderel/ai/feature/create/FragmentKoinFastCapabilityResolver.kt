/*
 * Supplies a FastCapabilityService on demand by looking it up in the fragment's Koin scope, with
 * no qualifier or parameters, each time it is invoked.
 */
package com.jalderel.ai.feature.create

import com.jalderel.ai.spec.fast.capability.FastCapabilityService
import org.koin.android.ext.android.getKoinScope

class FragmentKoinFastCapabilityResolver(
  private val fragment: CreateHomeFragment,
) : () -> FastCapabilityService {
  override fun invoke(): FastCapabilityService {
    return fragment.getKoinScope().get(FastCapabilityService::class, null, null)
  }
}
