package com.jalderel.ai.feature.create.mvagent

import androidx.fragment.app.Fragment
import com.jalderel.ai.spec.language.LanguageService
import org.koin.android.ext.android.getKoinScope

/** Resolves LanguageService from the fragment's Koin scope on each call. */
class LanguageServiceProvider(private val fragment: Fragment) : () -> LanguageService {
    override fun invoke(): LanguageService = fragment.getKoinScope().get<LanguageService>()
}
