/*
 * Looks up a NavigatorHolder in the fragment's Koin scope on every call and keeps no copy.
 */
package com.jalderel.ai.feature.profile

import navigation.NavigatorHolder
import org.koin.android.ext.android.getKoinScope

class NavigatorHolderInjector(
    private val fragment: ProfileFragment,
) : () -> NavigatorHolder {
    override fun invoke(): NavigatorHolder {
        return fragment.getKoinScope().get()
    }
}
