package com.jalderel.ai.feature.create

import com.jalderel.ai.feature.create.briviren.BriviRenCreator
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Each call looks up BriviRenCreator in the fragment's Koin scope. Nothing is cached in this
 * provider.
 */
class BriviRenStoreProvider(
    private val fragment: CreateHomeFragment,
) : () -> BriviRenCreator {

    /**
     * The qualifier and parameters are always null, so the lookup uses the default binding.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): BriviRenCreator {
        val _q = qualifier
        val _parameters = parameters
        return fragment.getKoinScope().get(BriviRenCreator::class, _q, _parameters)
    }

}
