/*
 * Resolves the fragment's FastNavigatorHolder from its Koin scope each time it is invoked.
 */
package com.jalderel.ai.feature.create.fast.workspace

import navigation.FastNavigatorHolder
import org.koin.android.ext.android.getKoinScope
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Implements Function0 so it can be passed wherever a () -> FastNavigatorHolder is expected, such
 * as a lazy initializer.
 */
internal class FragmentKoinInjector(
    private val fragment: FastWorkspaceHostFragment,
) : Function0<FastNavigatorHolder> {
    /**
     * Both stay null, so the lookup uses the default definition with no parameters.
     */
    private val qualifier: Qualifier? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): FastNavigatorHolder =
        fragment.getKoinScope().get(
            clazz = FastNavigatorHolder::class,
            qualifier = qualifier,
            parameters = parameters,
        )
}
