/*
 * Gets FastMusicHandoffViewModel through Koin's resolveViewModel and keeps it in the
 * ViewModelStore of the owner that ownerProducer returns, so the instance lasts as long as that
 * store. Its dependencies come from the fragment's Koin scope.
 */
package com.jalderel.ai.feature.create

import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import com.jalderel.ai.feature.create.mvagent.FastMusicHandoffViewModel
import org.koin.android.ext.android.getKoinScope
import org.koin.androidx.viewmodel.resolveViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

internal class FastMusicHandoffViewModelProvider(
    private val fragment: CreateHomeFragment,
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> FastMusicHandoffViewModel {

    private val qualifier: Qualifier? = null
    private val extrasProducer: (() -> CreationExtras)? = null
    private val parameters: (() -> ParametersHolder)? = null

    override fun invoke(): FastMusicHandoffViewModel {
        val _q = qualifier
        val _extrasProducer = extrasProducer
        val _parameters = parameters
        // ownerProducer runs on each invoke, so the owner is fetched only when the ViewModel is
        // requested.
        val _owner: ViewModelStoreOwner = ownerProducer()
        val _koinScope = fragment.getKoinScope()
        val _full_kClass: KClass<FastMusicHandoffViewModel> = FastMusicHandoffViewModel::class
        // extrasProducer is always null, so the fragment's default creation extras are used every
        // time.
        val _extras: CreationExtras = _extrasProducer?.invoke() ?: fragment.defaultViewModelCreationExtras
        // The null argument is the key, so no custom key is supplied.
        return resolveViewModel(
            _full_kClass,
            _owner.viewModelStore,
            null,
            _extras,
            _q,
            _koinScope,
            _parameters
        )
    }

}
