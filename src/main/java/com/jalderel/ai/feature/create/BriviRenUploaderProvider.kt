/*
 * Resolves a BriviRenImageUploader from the fragment's Koin scope on every call and keeps no
 * instance of its own.
 */
package com.jalderel.ai.feature.create

import com.jalderel.ai.feature.create.briviren.BriviRenImageUploader
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class BriviRenUploaderProvider(
    private val fragment: CreateHomeFragment,
) : () -> BriviRenImageUploader {

    /**
     * Always null, so the lookup asks for the unqualified binding with no parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): BriviRenImageUploader {
        val _q = qualifier
        val _parameters = parameters
        return fragment.getKoinScope().get(BriviRenImageUploader::class, _q, _parameters)
    }

}
