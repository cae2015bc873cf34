/*
 * Each call looks up a SessionService in the dialog's Koin scope again, so nothing is resolved
 * when the provider is built.
 */
package com.jalderel.ai.ui.widgets.music

import com.jalderel.ai.spec.session.SessionService
import org.koin.android.ext.android.getKoinScope

/** Resolves SessionService from the dialog's Koin scope. */
internal class DialogSessionServiceProvider(
    private val dialog: FastMyAudioPickerDialog,
) : () -> SessionService {
    override fun invoke(): SessionService = dialog.getKoinScope().get<SessionService>()
}
