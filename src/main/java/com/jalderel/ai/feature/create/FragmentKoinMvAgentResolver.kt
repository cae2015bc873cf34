/*
 * Supplies an MvAgentCreateCoordinator on demand by looking it up in the fragment's Koin scope,
 * with no qualifier or parameters, each time it is invoked.
 */
package com.jalderel.ai.feature.create

import com.jalderel.ai.feature.create.mvagent.MvAgentCreateCoordinator
import org.koin.android.ext.android.getKoinScope

internal class FragmentKoinMvAgentResolver(
  private val fragment: CreateHomeFragment,
) : () -> MvAgentCreateCoordinator {
  override fun invoke(): MvAgentCreateCoordinator {
    return fragment.getKoinScope().get(MvAgentCreateCoordinator::class, null, null)
  }
}
