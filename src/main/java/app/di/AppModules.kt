/*
 * Exposes five Koin modules. Each one's body is handed to a KoinModuleDispatchLambda with a fixed
 * index from 25 to 29, which is invoked with the module being declared as its receiver.
 */
package app.di

import com.jalderel.ai.feature.discover.search.KoinModuleDispatchLambda
import org.koin.core.module.Module
import org.koin.dsl.module

object AppModules {
    public val aiModule: Module = module { KoinModuleDispatchLambda(25).invoke(this) }

    val feedbackModule: Module = module { KoinModuleDispatchLambda(26).invoke(this) }

    val briviRenModule: Module = module { KoinModuleDispatchLambda(27).invoke(this) }

    public val briviRenStoreModule: Module = module { KoinModuleDispatchLambda(28).invoke(this) }

    val taskModule: Module = module { KoinModuleDispatchLambda(29).invoke(this) }
}
