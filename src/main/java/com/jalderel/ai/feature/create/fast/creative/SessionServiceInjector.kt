/*
 * Looks up SessionService in the fragment's Koin scope on each call, with no qualifier and no
 * parameters.
 */
package com.jalderel.ai.feature.create.fast.creative

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope

class SessionServiceInjector(private val fragment: FastCreativeListSheetDialogFragment) : Function0<SessionService> {
  public override fun invoke(): SessionService = fragment.getKoinScope().get(null, null)
}
