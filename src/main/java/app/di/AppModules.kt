package app.di

import com.jalderel.ai.feature.discover.search.KoinModuleDispatchLambda
import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * Each module's declarations come from KoinModuleDispatchLambda, selected by indices 25 to 29.
 * Changing a number changes which declarations the module gets.
 */
object AppModules {
    public val aiModule: Module = module(moduleDeclaration = KoinModuleDispatchLambda(25))

    val feedbackModule: Module = module(moduleDeclaration = KoinModuleDispatchLambda(26))

    val briviRenModule: Module = module(moduleDeclaration = KoinModuleDispatchLambda(27))

    public val briviRenStoreModule: Module = module(moduleDeclaration = KoinModuleDispatchLambda(28))

    val taskModule: Module = module(moduleDeclaration = KoinModuleDispatchLambda(29))
}
